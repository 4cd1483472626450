/*
 * Copies the settings in five properties files into JVM system properties, registers the adapters
 * listed under fixed keys in the adapters file, and then reads every setting back from the system
 * properties each time a getter is called. There is one instance, created when the class loads.
 * loadConfig must run before the getters and checkCommandLineParametres can see any configured
 * values. getSessionFactory builds the Hibernate datastore and session factory on its first call
 * and keeps them in static fields for later calls. getSession builds the mail session from the
 * full set of system properties, so the mail settings loaded here reach it.
 */
package gran.app;

import cirrus.hibernate.Datastore;
import cirrus.hibernate.Hibernate;
import cirrus.hibernate.SessionFactory;

import gran.app.adapter.AdapterManager;
import gran.exception.GranException;
import gran.model.Category;
import gran.model.Catrelation;
import gran.model.Cprstatus;
import gran.model.Filter;
import gran.model.Fvalue;
import gran.model.Message;
import gran.model.Mprstatus;
import gran.model.Mstatus;
import gran.model.Notification;
import gran.model.Priority;
import gran.model.Prstatus;
import gran.model.Pruser;
import gran.model.Report;
import gran.model.Resolution;
import gran.model.Role;
import gran.model.Rolestatus;
import gran.model.Rtype;
import gran.model.Status;
import gran.model.Subscriber;
import gran.model.Task;
import gran.model.Transition;
import gran.model.Udf;
import gran.model.Udflist;
import gran.model.Udfsource;
import gran.model.Udfval;
import gran.model.User;
import gran.model.Workflow;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.mail.Session;
import javax.servlet.ServletContext;

/**
 * Implementation of singleton pattern
 * 
 */

public class Config implements Serializable {

    /**
     * Created eagerly when the class loads, and the constructor is private, so getInstance always
     * returns this same object.
     */
    private static Config instance = new Config();
    /**
     * Both stay null until the first getSessionFactory call; after that they are reused for every
     * later call.
     */
    private static SessionFactory sessions = null;
    private static Datastore dataStore = null;

    /**
     * Return instance of config class singleton
     *
     * @return The config class instance
     */
    public static Config getInstance() {
        return instance;
    }

    /**
     * Load configuration of application from .properties files.
     * If "trackstudio.Home" is set, files are loaded from that directory, otherwise from WEB-INF.
     *
     * @param servletContext The current context
     */
    public static void loadConfig(ServletContext servletContext) throws GranException {
        // Only IOException is turned into the "Can't find .properties file" GranException here. A
        // GranException thrown by loadAdapters passes through unchanged.
        try {
            Properties propValues = new Properties();
            Properties hibernatePropValues = new Properties();
            Properties smtpPropValues = new Properties();
            Properties laPropValues = new Properties();
            Properties laFPropValues = new Properties();

            // When the home property is set, all five files are read from that directory and
            // WEB-INF is not consulted at all. When it is not set, all five come from WEB-INF.
            String configHome = System.getProperty("trackstudio.Home");

            if (configHome != null) {
                System.out.println("loading properties from trackstudio.Home="+configHome);
                // Every one of the five files must exist in the home directory. A missing file
                // raises FileNotFoundException, which the catch below reports with the file name
                // in its message.
                propValues.load(new FileInputStream(configHome + "/trackstudio.properties"));
                hibernatePropValues.load(new FileInputStream(configHome + "/trackstudio.hibernate.properties"));
                smtpPropValues.load(new FileInputStream(configHome + "/trackstudio.mail.properties"));
                laPropValues.load(new FileInputStream(configHome + "/trackstudio.license.properties"));
				laFPropValues.load(new FileInputStream(configHome + "/trackstudio.adapters.properties"));
            }
            else {
                System.out.println("trackstudio.Home not found, loading properties from WEB-INF");
                propValues.load(servletContext.getResourceAsStream("/WEB-INF/trackstudio.properties"));
                hibernatePropValues.load(servletContext.getResourceAsStream("/WEB-INF/trackstudio.hibernate.properties"));
                smtpPropValues.load(servletContext.getResourceAsStream("/WEB-INF/trackstudio.mail.properties"));
                laPropValues.load(servletContext.getResourceAsStream("/WEB-INF/trackstudio.license.properties"));
				laFPropValues.load(servletContext.getResourceAsStream("/WEB-INF/trackstudio.adapters.properties"));
            }

            // The files are copied in this order: main, hibernate, mail, license, adapters. If two
            // files define the same key, the file copied later overwrites the earlier value, so
            // the adapters file wins. Each key and value is also printed to standard output.
            Enumeration enumeration = propValues.propertyNames();

            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                System.out.println("TrackStudio Property = " + key + ", value = " + propValues.getProperty(key));
                // Every getter, checkCommandLineParametres and getSession read only System
                // properties. This copy step is therefore what makes the file values visible to
                // the rest of the class.
                System.setProperty(key, propValues.getProperty(key));
            }

            enumeration = hibernatePropValues.propertyNames();

            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                System.out.println("Hibernate Property = " + key + ", value = " + hibernatePropValues.getProperty(key));
                System.setProperty(key, hibernatePropValues.getProperty(key));
            }

            enumeration = smtpPropValues.propertyNames();

            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                System.out.println("Mail Property = " + key + ", value = " + smtpPropValues.getProperty(key));
                System.setProperty(key, smtpPropValues.getProperty(key));
            }

            enumeration = laPropValues.propertyNames();

            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                System.out.println("License Property = " + key + ", value = " + laPropValues.getProperty(key));
                System.setProperty(key, laPropValues.getProperty(key));
            }

            enumeration = laFPropValues.propertyNames();

            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                System.out.println("Adapter Property = " + key + ", value = " + laFPropValues.getProperty(key));
                System.setProperty(key, laFPropValues.getProperty(key));
            }

			// Each of these keys must be present in the adapters file. At the first missing key,
			// loadAdapters throws and stops the sequence. Adapters already registered for the
			// earlier keys stay registered.
			loadAdapters("adapter.auth", laFPropValues);
			loadAdapters("adapter.export", laFPropValues);
			loadAdapters("adapter.email", laFPropValues);
			loadAdapters("adapter.pop3", laFPropValues);
			loadAdapters("adapter.service", laFPropValues);
			
			loadAdapters("adapter.kernel.udf", laFPropValues);
			loadAdapters("adapter.kernel.acl", laFPropValues);
			loadAdapters("adapter.kernel.attachment", laFPropValues);
			loadAdapters("adapter.kernel.filter", laFPropValues);
			loadAdapters("adapter.kernel.license", laFPropValues);
			loadAdapters("adapter.kernel.message", laFPropValues);
			loadAdapters("adapter.kernel.prstatus", laFPropValues);
			loadAdapters("adapter.kernel.registration", laFPropValues);
			loadAdapters("adapter.kernel.step", laFPropValues);
			loadAdapters("adapter.kernel.user", laFPropValues);
			loadAdapters("adapter.kernel.workflow", laFPropValues);
			loadAdapters("adapter.kernel.task", laFPropValues);
			loadAdapters("adapter.kernel.category", laFPropValues);
			
        }
        catch (IOException e) {
            throw new GranException("Can't find .properties file:" + e.getMessage());
        }
    }

	/**
	 * Splits the value of key on semicolons, trims each piece and registers it with the
	 * AdapterManager, keeping the order of the list. For example, "a.X; b.Y" registers "a.X" and
	 * then "b.Y". StringTokenizer skips empty pieces between semicolons, and an empty value only
	 * prints a warning.
	 */
	private static final void loadAdapters(String key, Properties laFPropValues) throws GranException
	{
		if (laFPropValues.getProperty(key) == null)
			throw new GranException("Can't load adapter list for " + key);

		StringTokenizer adapters = new StringTokenizer(laFPropValues.getProperty(key), ";");

		if (adapters.countTokens() == 0)
			System.out.println("WARNING: Empty adapter list in trackstudio.adapters.propertiest");

		while (adapters.hasMoreTokens())
			AdapterManager.getInstance().registerAdapter(adapters.nextToken().trim());
	}

    /**
     * Get email session to allow application send notification by email
     *
     * @return Session of mail user
     */
    public Session getSession() throws GranException {
        try {
           // Passing the whole system property set lets JavaMail pick up any mail.* keys that
           // loadConfig copied in from the mail file. Session.getInstance builds a new session on
           // each call.
           Properties props = System.getProperties();
           return Session.getInstance(props, null);
        }
        catch (Exception exc) {
            throw new GranException(exc);
        }
    }

    /**
     * Produce encoding for global application
     *
     * @return String Encoding
     */
    public String getEncoding() {
        // A value that is unset or empty falls back to the Windows-1251 charset. Any other value
        // is returned as it is, without checking it here.
        if (System.getProperty("trackstudio.encoding") == null || System.getProperty("trackstudio.encoding").equals("")) {
            return "Windows-1251";
        }
        return System.getProperty("trackstudio.encoding");
    }

    /**
     * Produce a delivery method used to notify the user.
     *
     * @return If the notification method is the Form Mail method return true, else return false
     */
    public boolean isFormMailNotification() {
        // The value must be exactly "yes", compared case-sensitively. "Yes", "no" or a missing
        // value all return false.
        if (System.getProperty("trackstudio.FormMailNotification") != null &&
                System.getProperty("trackstudio.FormMailNotification").compareTo("yes") == 0) {
            return true;
        }
        return false;
    }

    /**
     * Whether mail can be sent.
     *
     * @return If mail can be sent return true, else return false
     */
    public boolean isSendMail() {
        // Uses the same exact, case-sensitive "yes" rule as isFormMailNotification.
        if (System.getProperty("trackstudio.sendMail") != null &&
                System.getProperty("trackstudio.sendMail").compareTo("yes") == 0) {
            return true;
        }
        return false;
    }

    /**
     * Description containts the path to local directory to adtached files
     *
     * @return Location of local directory
     */
    public String getUploadDir() {
        // Returns null when loadConfig has not set this property.
        return System.getProperty("trackstudio.uploadDir");
    }

    /**
     * URL of site, it used for email notifications
     *
     * @return Site url
     */
    public String getSiteURL() {
        return System.getProperty("trackstudio.siteURL");
    }

    /**
     * A missing or empty logout URL falls back to the site URL.
     */
    public String getLogoutURL() {
        if (System.getProperty("trackstudio.logoutURL") != null && !System.getProperty("trackstudio.logoutURL").equals("")) {
            return System.getProperty("trackstudio.logoutURL");
        }

        return getSiteURL();
    }
    /**
     * Returns the skin path for user; if user is null, the default skin for Country=En
     *
     * @param user User for get this skin
     * @return Skin path
     */
    public String getSkinPath(User user) throws GranException {
        // A null user gets the English default skin. Otherwise the suffix comes from I18n, which
        // gives paths of the form /skins/defaultSkin.<suffix>.
        if (user == null)
            return "/skins/defaultSkin.en";

        return "/skins/defaultSkin." + I18n.getSkinPath(user);
    }

/**
 * getDatastore
 * Return initiliazed datastore or create one
 * */

private final Datastore getDatastore() throws GranException {
// Registers each persistent model class with a Hibernate datastore the first time it is called and
// returns the cached datastore after that. Any failure while registering is wrapped in a
// GranException.
try {
        if (dataStore==null) {
dataStore = Hibernate.createDatastore()
                            .storeClass(User.class)
                            .storeClass(Prstatus.class)
                            .storeClass(Role.class)
                            .storeClass(Rolestatus.class)
                            .storeClass(Subscriber.class)
                            .storeClass(Mprstatus.class)
                            .storeClass(Udfsource.class)
                            .storeClass(Filter.class)
                            .storeClass(Fvalue.class)
                            .storeClass(Udf.class)
                            .storeClass(Udflist.class)
                            .storeClass(Udfval.class)
                            .storeClass(Pruser.class)
                            .storeClass(Task.class)
                            .storeClass(Category.class)
                            .storeClass(Workflow.class)
                            .storeClass(Status.class)
                            .storeClass(Mstatus.class)
                            .storeClass(Transition.class)
                            .storeClass(Resolution.class)
                            .storeClass(Message.class)
                            .storeClass(Report.class)
                            .storeClass(Rtype.class)
                            .storeClass(Priority.class)
                            .storeClass(Catrelation.class)
                            .storeClass(Cprstatus.class)
                            .storeClass(Notification.class)
                            ;
        }
}catch(Exception e) {
    throw new GranException(e);
}
        return dataStore;
    }

    /**
     * Return initiliazed sessionFactory
     *
     * @return SessionFactory
     */
    public synchronized SessionFactory getSessionFactory() throws Exception {
        // This method is synchronized, so two first callers at the same time build only one
        // factory. The datastore is created first because the factory is built from it.
        if (sessions == null) {
            dataStore = getDatastore();
            sessions = dataStore.buildSessionFactory();
        }
        return sessions;
    }

    /**
     * Check parameters of Application: if not valid type parametres, throw
     *
     */
    public void checkCommandLineParametres() throws GranException {
        // trackstudio.encoding
        if (System.getProperty("trackstudio.encoding") == null)
            throw new GranException("Invalid trackstudio.encoding parameter");

        // Decodes a few bytes in the configured charset only to prove that the JVM supports that
        // charset name. The decoded string is thrown away.
        try {
            new String(new String("123").getBytes("ISO-8859-1"), System.getProperty("trackstudio.encoding"));
        }
        catch (UnsupportedEncodingException exc) {
            throw new GranException("Unsupported encoding " + System.getProperty("trackstudio.encoding"));
        }

        // trackstudio.siteURL
        try {
            // checkURL opens a real network connection. Startup therefore fails if the site host
            // is unreachable, not only if the URL is malformed.
            checkURL(System.getProperty("trackstudio.siteURL"));
        }
        catch (GranException exc) {
            throw new GranException(exc, "Invalid trackstudio.siteURL parameter");
        }

        // trackstudio.FormMailNotification
        if (System.getProperty("trackstudio.FormMailNotification") == null || !(System.getProperty("trackstudio.FormMailNotification").equals("yes") || System.getProperty("trackstudio.FormMailNotification").equals("no")))
            throw new GranException("Invalid trackstudio.FormMailNotification parameter");

        // trackstudio.sendMail
        if (System.getProperty("trackstudio.sendMail") == null || !(System.getProperty("trackstudio.sendMail").equals("yes") || System.getProperty("trackstudio.sendMail").equals("no")))
            throw new GranException("Invalid trackstudio.sendMail parameter");

        // Form-mail notification needs mail sending. So "yes" for form mail together with "no" for
        // sendMail is rejected, even though each value passes its own check above.
        if (System.getProperty("trackstudio.sendMail").equals("no") && System.getProperty("trackstudio.FormMailNotification").equals("yes"))
            throw new GranException("Can't enable submit by email feature without email notification");

        // The mail session is checked only when mail sending is on. The mail.from property must be
        // present and non-empty.
        if (System.getProperty("trackstudio.sendMail").equals("yes")) {
            try {
                String mailFrom = getSession().getProperty("mail.from");
                if (mailFrom == null || mailFrom.length() == 0)
                    throw new GranException("Invalid session's property mail.from");

            }
            catch (Exception exc) {
                // This also catches the "Invalid session's property mail.from" GranException from
                // the lines above and wraps it under this message.
                throw new GranException(exc, "Invalid trackstudio.Mail parameter");
            }
        }

        // trackstudio.uploadDir
        try {
            // A null upload directory makes the File constructor throw. That exception ends up in
            // the same catch as a directory that is missing, unreadable or unwritable.
            File cfile = new File(System.getProperty("trackstudio.uploadDir"));
            if (!cfile.isDirectory() || !cfile.canRead() || !cfile.canWrite())
                throw new GranException();
        }
        catch (Exception exc) {
            throw new GranException(exc, "Invalid trackstudio.uploadDir parameter or can't access directory");
        }
    }

    /**
     * Finds the port to test: an explicit port in the URL is used as given, and with none, http
     * maps to 80 and https to 443. Other protocols with no port keep -1, which the Socket
     * constructor rejects. That error is wrapped in a GranException.
     */
    private final void checkURL(String siteURL) throws GranException {
        try {
            URL url = new URL(siteURL);
            String host = url.getHost();
            int port = url.getPort();
            if (port == -1) {
                String prot = url.getProtocol();
                if (prot.equals("http"))
                    port = 80;
                if (prot.equals("https"))
                    port = 443;
            }
            // The connection is opened and closed at once. Its only purpose is to prove that host
            // and port accept TCP connections.
            new Socket(host, port).close();
        }
        catch (Exception exc) {
            throw new GranException(exc);
        }
    }

    /**
     * Private, so the static instance field is the only instance of this class.
     */
    private Config() {
    }

}
