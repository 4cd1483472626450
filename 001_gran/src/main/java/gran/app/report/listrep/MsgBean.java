/*
 * Holds one message of a task as seven display strings for the message subreport.
 * MessagesScriptlet builds one bean per message. The getters expose submitter, msgdate, type,
 * handler, resolution, hours and description as read-only properties for the subreport.
 */
package gran.app.report.listrep;

public class MsgBean {
    private String submitter;
    private String msgdate;
    private String type;
    private String handler;
    private String resolution;
    private String hours;
    private String description;
    
    public String getSubmitter() {
	return submitter;
    }
    
    public String getMsgdate() {
        return msgdate;
    }
    
    public String getType() {
        return type;
    }
    
    public String getHandler() {
        return handler;
    }
    
    public String getResolution() {
    	return resolution;
    }
    
    public String getHours() {
    	return hours;
    }
    
    public String getDescription() {
        return description;
    }
    
    /**
     * Initializes all fields to empty strings
     */
	private final void initFields() {
		this.submitter = "";
    	this.msgdate = "";
    	this.type = "";
    	this.handler = "";
    	this.resolution = "";
    	this.hours = "";
    	this.description = "";
	}
    
    /**
     * Every field is first set to an empty string and then overwritten with the argument given.
     * Each value is stored as it is passed, already formatted by the caller.
     */
    public MsgBean(String submitter, String msgdate, String type, 
    			   String handler, String resolution, String hours, String description) {
    	initFields();
        this.submitter = submitter;
        this.msgdate = msgdate;
        this.type = type;
        this.handler = handler;
        this.resolution = resolution;
        this.hours = hours;
        this.description = description;
    }
}
