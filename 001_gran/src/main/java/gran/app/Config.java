package gran.app;

import cirrus.hibernate.Datastore;
import cirrus.hibernate.Hibernate;
import cirrus.hibernate.SessionFactory;

import gran.app.adapter.AdapterManager;
import gran.exception.GranException;
import gran.model.User;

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
     * Created eagerly. The private constructor keeps this as the only instance.
     */
    private static Config instance = new Config();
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
        try {
            Properties propValues = new Properties();
            Properties hibernatePropValues = new Properties();
            Properties smtpPropValues = new Properties();
            Properties laPropValues = new Properties();
            Properties laFPropValues = new Properties();

            String configHome = System.getProperty("trackstudio.Home");

            if (configHome != null) {
                System.out.println("loading properties from trackstudio.Home="+configHome);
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

            Enumeration enumeration = propValues.propertyNames();

            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                System.out.println("TrackStudio Property = " + key + ", value = " + propValues.getProperty(key));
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

			// Each key must be present or loading stops with an exception. Within a key, adapters
			// are registered in list order.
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
	 * Splits the value on ';' and trims each name. Consecutive separators produce no empty token.
	 * A value that is only spaces still yields one token, which trims to "" and is passed on. An
	 * empty value only prints a warning.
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
           // Passes all system properties, so the mail.* keys copied from the mail file reach
           // JavaMail. Session.getInstance returns a new session on each call.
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
        // The fallback applies when the property is unset or empty.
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
        // Only the exact, case-sensitive value "yes" enables this. Any other value, or none, gives
        // false.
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
        // Same rule as above: only an exact "yes" enables it.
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

    public String getLogoutURL() {
        // An unset or empty logout URL falls back to the site URL.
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
        // With no user the English default is returned. Otherwise the suffix comes from I18n,
        // giving "/skins/defaultSkin." plus that suffix.
        if (user == null)
            return "/skins/defaultSkin.en";

        return "/skins/defaultSkin." + I18n.getSkinPath(user);
    }

/**
 * getDatastore
 * Return initiliazed datastore or create one
 * */

private final Datastore getDatastore() throws GranException {
try {
        if (dataStore==null) {
// Each class is looked up through its array descriptor and reduced to the element type by
// classForName. The static caches make sure each lookup happens at most once. A class that cannot
// be found raises NoClassDefFoundError. That is an Error, so it passes the catch below untouched.
dataStore = Hibernate.createDatastore()
                            .storeClass(userClassCache==null?userClassCache = classForName("[Lgran.model.User;", false):userClassCache)
                            .storeClass(prstatusClassCache==null?prstatusClassCache = classForName("[Lgran.model.Prstatus;", false):prstatusClassCache)
                            .storeClass(roleClassCache==null?roleClassCache = classForName("[Lgran.model.Role;", false):roleClassCache)
                            .storeClass(rolestatusClassCache==null?rolestatusClassCache = classForName("[Lgran.model.Rolestatus;", false):rolestatusClassCache)
                            .storeClass(subscriberClassCache==null?subscriberClassCache = classForName("[Lgran.model.Subscriber;", false):subscriberClassCache)
                            .storeClass(mprstatusClassCache==null?mprstatusClassCache = classForName("[Lgran.model.Mprstatus;", false):mprstatusClassCache)                            
                            .storeClass(udfsourceClassCache==null?udfsourceClassCache = classForName("[Lgran.model.Udfsource;", false):udfsourceClassCache)
                            .storeClass(filterClassCache==null?filterClassCache = classForName("[Lgran.model.Filter;", false):filterClassCache)
                            .storeClass(fvalueClassCache==null?fvalueClassCache = classForName("[Lgran.model.Fvalue;", false):fvalueClassCache)                            
                            .storeClass(udfClassCache==null?udfClassCache = classForName("[Lgran.model.Udf;", false):udfClassCache)
                            .storeClass(udflistClassCache==null?udflistClassCache = classForName("[Lgran.model.Udflist;", false):udflistClassCache)
                            .storeClass(udfvalClassCache==null?udfvalClassCache = classForName("[Lgran.model.Udfval;", false):udfvalClassCache)
                            .storeClass(pruserClassCache==null?pruserClassCache = classForName("[Lgran.model.Pruser;", false):pruserClassCache)
                            .storeClass(taskClassCache==null?taskClassCache = classForName("[Lgran.model.Task;", false):taskClassCache)
                            .storeClass(categoryClassCache==null?categoryClassCache = classForName("[Lgran.model.Category;", false):categoryClassCache)
                            .storeClass(workflowClassCache==null?workflowClassCache = classForName("[Lgran.model.Workflow;", false):workflowClassCache)
                            .storeClass(statusClassCache==null?statusClassCache = classForName("[Lgran.model.Status;", false):statusClassCache)
                            .storeClass(mstatusClassCache==null?mstatusClassCache = classForName("[Lgran.model.Mstatus;", false):mstatusClassCache)
                            .storeClass(transitionClassCache==null?transitionClassCache = classForName("[Lgran.model.Transition;", false):transitionClassCache)
                            .storeClass(resolutionClassCache==null?resolutionClassCache = classForName("[Lgran.model.Resolution;", false):resolutionClassCache)
                            .storeClass(messageClassCache==null?messageClassCache = classForName("[Lgran.model.Message;", false):messageClassCache)
                            .storeClass(reportClassCache==null?reportClassCache = classForName("[Lgran.model.Report;", false):reportClassCache)
                            .storeClass(rtypeClassCache==null?rtypeClassCache = classForName("[Lgran.model.Rtype;", false):rtypeClassCache)
                            .storeClass(priorityClassCache==null?priorityClassCache = classForName("[Lgran.model.Priority;", false):priorityClassCache)
                            .storeClass(catrelationClassCache==null?catrelationClassCache = classForName("[Lgran.model.Catrelation;", false):catrelationClassCache)
                            .storeClass(cprstatusClassCache==null?cprstatusClassCache = classForName("[Lgran.model.Cprstatus;", false):cprstatusClassCache)                            
                            .storeClass(notificationClassCache==null?notificationClassCache = classForName("[Lgran.model.Notification;", false):notificationClassCache)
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
        // If buildSessionFactory throws, sessions stays null and the next call tries again,
        // reusing the datastore that was already built.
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

        try {
            // This decodes sample bytes only to find out whether the encoding name is supported.
            // The result is discarded.
            new String(new String("123").getBytes("ISO-8859-1"), System.getProperty("trackstudio.encoding"));
        }
        catch (UnsupportedEncodingException exc) {
            throw new GranException("Unsupported encoding " + System.getProperty("trackstudio.encoding"));
        }

        // trackstudio.siteURL
        try {
            // This opens a real TCP connection, so startup fails if the site host is unreachable.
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

        // Submit-by-email needs mail sending. "sendMail=no" together with
        // "FormMailNotification=yes" is rejected.
        if (System.getProperty("trackstudio.sendMail").equals("no") && System.getProperty("trackstudio.FormMailNotification").equals("yes"))
            throw new GranException("Can't enable submit by email feature without email notification");

        if (System.getProperty("trackstudio.sendMail").equals("yes")) {
            try {
                // mail.from must be non-empty when mail is sent. The GranException thrown here is
                // caught just below and rewrapped with the outer message.
                String mailFrom = getSession().getProperty("mail.from");
                if (mailFrom == null || mailFrom.length() == 0)
                    throw new GranException("Invalid session's property mail.from");

            }
            catch (Exception exc) {
                throw new GranException(exc, "Invalid trackstudio.Mail parameter");
            }
        }

        // trackstudio.uploadDir
        try {
            // The directory must already exist and be readable and writable. A null property makes
            // the File constructor throw, which is reported with the same message.
            File cfile = new File(System.getProperty("trackstudio.uploadDir"));
            if (!cfile.isDirectory() || !cfile.canRead() || !cfile.canWrite())
                throw new GranException();
        }
        catch (Exception exc) {
            throw new GranException(exc, "Invalid trackstudio.uploadDir parameter or can't access directory");
        }
    }

    private final void checkURL(String siteURL) throws GranException {
        try {
            URL url = new URL(siteURL);
            String host = url.getHost();
            int port = url.getPort();
            // A URL with no port gets 80 for http or 443 for https. Other protocols keep -1, which
            // makes the socket constructor throw.
            if (port == -1) {
                String prot = url.getProtocol();
                if (prot.equals("http"))
                    port = 80;
                if (prot.equals("https"))
                    port = 443;
            }
            new Socket(host, port).close();
        }
        catch (Exception exc) {
            throw new GranException(exc);
        }
    }

    /**
     * With flag false, an array descriptor such as "[Lgran.model.User;" resolves to its element
     * class, gran.model.User.
     */
    static Class classForName(String name, boolean flag)
    {
        try
        {
            Class c = Class.forName(name);
            if(!flag)
            {
                c = c.getComponentType();
            }
            return c;
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            String s = classnotfoundexception.getMessage();
            throw new NoClassDefFoundError(s);
        }
    }

    static Class notificationClassCache;
    static Class cprstatusClassCache;
    static Class catrelationClassCache;
    static Class priorityClassCache;
    static Class rtypeClassCache;
    static Class reportClassCache;
    static Class messageClassCache;
    static Class resolutionClassCache;
    static Class transitionClassCache;
    static Class mstatusClassCache;
    static Class statusClassCache;
    static Class workflowClassCache;
    static Class categoryClassCache;
    static Class taskClassCache;
    static Class pruserClassCache;
    static Class udfvalClassCache;
    static Class udflistClassCache;
    static Class udfClassCache;
    static Class fvalueClassCache;
    static Class filterClassCache;
    static Class udfsourceClassCache;
    static Class mprstatusClassCache;
    static Class subscriberClassCache;
    static Class rolestatusClassCache;
    static Class roleClassCache;
    static Class prstatusClassCache;
    static Class userClassCache;

    private Config() {
    }

}
