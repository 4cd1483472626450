/*
 * Holds one user record as a serializable bean: profile fields, a Prstatus link, a manager link to
 * another User, and eleven Set fields for related collections. Identity rests only on id, because
 * equals and hashCode read nothing else, so id must be set before a User is compared or hashed.
 * Sorting uses name instead, and toString also returns name. Display and sort order therefore
 * follow name, while equality follows id.
 */
package gran.model;

import gran.tools.formatter.DateFormatter;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

public class User implements Serializable, Comparable {

    private String id;

    private String login;

    private String password;

    private String name;

    private String tel;

    private String email;

    private String smsmail;

    private Integer active;

    private String service;

    private String locale;

    private String timezone;

    private Timestamp lastVisited;

    private Integer childAllowed;

    /**
     * Each of the eleven collection fields is untyped and holds whatever its setter receives.
     * initFields gives every one an empty HashSet, so the getters of a fresh User do not return
     * null.
     */
    private Set prstatusSet;

    private Set pruserSet;

    private Set udfsourceSet;

    private Set subscriberSet;

    private Set notificationSet;

    private Set filterSet;

    private Set messageSet;

    private Set taskSubmitterSet;

    private Set taskHandlerSet;

    private Set childSet;

	private Set reportSet;

    private Prstatus prstatus;

    /**
     * Another User in the same model; nothing in this class keeps this link in step with that
     * user's childSet.
     */
    private User manager;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLogin() {
        return this.login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return this.tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSmsmail() {
        return this.smsmail;
    }

    public void setSmsmail(String smsmail) {
        this.smsmail = smsmail;
    }

    public Integer getActive() {
        return this.active;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    public Prstatus getPrstatus() {
        return this.prstatus;
    }

    public void setPrstatus(Prstatus prstatus) {
        this.prstatus = prstatus;
    }

    public String getService() {
        return this.service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getLocale() {
        return this.locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getTimezone() {
        return this.timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public Timestamp getLastVisited() {
        return this.lastVisited;
    }

    public void setLastVisited(Timestamp lastVisited) {
        this.lastVisited = lastVisited;
    }

    public Integer getChildAllowed() {
        return this.childAllowed;
    }

    public void setChildAllowed(Integer childAllowed) {
        this.childAllowed = childAllowed;
    }

    public User getManager() {
        return this.manager;
    }

    public void setManager(User manager) {
        this.manager = manager;
    }


    public Set getPrstatusSet() {
        return this.prstatusSet;
    }

    /**
     * Stores the caller's set itself in place of the initial empty one. The same holds for every
     * collection setter below, and passing null makes the matching getter return null.
     */
    public void setPrstatusSet(Set prstatusSet) {
    	this.prstatusSet=prstatusSet;;
    }

    public Set getPruserSet() {
        return this.pruserSet;
    }

    public void setPruserSet(Set pruserSet) {
    	this.pruserSet=pruserSet;;
    }

    public Set getUdfsourceSet() {
        return this.udfsourceSet;
    }

    public void setUdfsourceSet(Set udfsourceSet) {
    	this.udfsourceSet=udfsourceSet;;
    }

    public Set getSubscriberSet() {
        return this.subscriberSet;
    }

    public void setSubscriberSet(Set subscriberSet) {
    	this.subscriberSet=subscriberSet;;
    }

    public Set getNotificationSet() {
        return this.notificationSet;
    }

    public void setNotificationSet(Set notificationSet) {
    	this.notificationSet=notificationSet;;
    }

    public Set getFilterSet() {
        return this.filterSet;
    }

    public void setFilterSet(Set filterSet) {
    	this.filterSet=filterSet;;
    }

    public Set getMessageSet() {
        return this.messageSet;
    }

    public void setMessageSet(Set messageSet) {
    	this.messageSet=messageSet;;
    }

    public Set getTaskSubmitterSet() {
        return this.taskSubmitterSet;
    }

    public void setTaskSubmitterSet(Set taskSubmitterSet) {
    	this.taskSubmitterSet=taskSubmitterSet;;
    }

    public Set getTaskHandlerSet() {
        return this.taskHandlerSet;
    }

    public void setTaskHandlerSet(Set taskHandlerSet) {
    	this.taskHandlerSet=taskHandlerSet;;
    }

    public Set getChildSet() {
        return this.childSet;
    }

    public void setChildSet(Set childSet) {
        this.childSet = childSet;
    }

	public Set getReportSet() {
		return reportSet;
	}

	public void setReportSet(Set reportSet) {
		this.reportSet = reportSet;
	}


    /**
     * Builds a fresh DateFormatter from this user on every call; no formatter is kept in a field.
     */
    public DateFormatter getDateFormatter(){
        return new DateFormatter(this);
    }

    public boolean equals(Object other) {
        // instanceof is false for null and for any other type, so both give false. Otherwise only
        // the ids are compared, whatever the names or logins.
        if ( !(other instanceof User) ) return false;
        User castOther = (User) other;
        return getId().equals(castOther.getId());
    }

    /**
     * Hashes the id alone to stay consistent with equals, so a User's id must not change while it
     * sits in a HashSet or serves as a HashMap key.
     */
    public int hashCode() {
        return getId().hashCode();
    }

    public String toString() {
        // The display text is the name, which stays null on a user built with the no-argument
        // constructor.
        return getName();
    }

    /**
     * The argument is cast to User, so comparing with any other type throws ClassCastException.
     * Example: a name of Ann against Bob gives a negative String comparison, so Ann sorts first;
     * against a null name the result is -1, which keeps this user ahead.
     */
    public int compareTo(Object o) {
        // users without a name sort last
        if(name == null) return 1;
        String compName = ((User)o).getName();
        if(compName == null) return -1;
        return name.compareTo(compName);
    }

    /**
     * This is the first step of all three constructors, and it gives each collection its own empty
     * HashSet.
     */
    private final void initFields(){
        prstatusSet = new HashSet();
        pruserSet = new HashSet();
        udfsourceSet = new HashSet();
        subscriberSet = new HashSet();
        notificationSet = new HashSet();
        filterSet = new HashSet();
        messageSet = new HashSet();
        taskSubmitterSet = new HashSet();
        taskHandlerSet = new HashSet();
        childSet = new HashSet();
        reportSet = new HashSet();
    }
    /** full constructor */
    public User(String id, String login, String password, String name, String tel, String email, String smsmail, Integer active, Prstatus prstatus, String service, String locale, String timezone, Timestamp lastVisited, Integer childAllowed, User manager) {
        initFields();
        this.id = id;
        this.login = login;
        this.password = password;
        this.name = name;
        this.tel = tel;
        this.email = email;
        this.smsmail = smsmail;
        this.active = active;
        this.prstatus = prstatus;
        this.service = service;
        this.locale = locale;
        this.timezone = timezone;
        this.lastVisited = lastVisited;
        this.childAllowed = childAllowed;
        this.manager = manager;
    }

    /**
     * Every scalar and link field stays null here; values arrive through the setters.
     */
    public User() {
        initFields();
    }

    /**
     * In this short form, password, the contact fields, active, service, locale, timezone,
     * lastVisited and childAllowed all stay null.
     */
    public User(String id, String login, String name, Prstatus prstatus, User manager){
        initFields();
        this.id = id;
        this.login = login;
        this.name = name;
        this.prstatus = prstatus;
        this.manager = manager;
    }
}
