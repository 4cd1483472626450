package gran.app;

import gran.app.adapter.AdapterManager;
import gran.cache.UserCacheManager;
import gran.exception.AuthException;
import gran.exception.GranException;
import gran.model.User;
import gran.tools.Logger;

import java.util.Collection;

import javax.servlet.ServletContext;

/**
 * Application main class, does access check and authorization
 */
public class AppClass
{
	private static Logger log = new Logger("gran.app.AppClass");

	private User loggedUser;
	private Collection projects;

	/**
	 * Order matters: the config load copies the .properties values into system properties, and the
	 * checks and assertions below only read system properties. The background daemon thread is
	 * started last, only after everything else has passed.
	 */
	public synchronized void init(ServletContext servletContext) throws GranException
	{
		// Load the string table first
		I18n.loadConfig(servletContext);
		// Load application/hibernate configuration values
		Config.getInstance();
		Config.loadConfig(servletContext);

		// check parameters before runtime
		Config.getInstance().checkCommandLineParametres();

		try
		{
			log.assertVal(System.getProperty("trackstudio.sendMail") != null, "trackstudio.sendMail is null");
			log.assertVal(System.getProperty("trackstudio.FormMailNotification") != null, "trackstudio.FormMailNotification is null");
			log.assertVal(System.getProperty("trackstudio.siteURL") != null, "trackstudio.siteURL is null, it's required for email notification");
			log.assertVal(System.getProperty("trackstudio.uploadDir") != null, "trackstudio.uploadDir is null, it's required for file uploading");
			// The first call creates the daemon, which starts its thread at once because auto-run
			// is on by default.
			Daemon.getInstance();
		}

		catch(Exception e)
		{
			// Any failure from the assertions or from creating the daemon is reported under this
			// one message.
			throw new GranException(e, "Can't initialize");
		}
	}


	/**
	 * This method implement authorization for security applications
	 *
	 * @param username String user login
	 * @param password String user password
	 *
	 * @return the authenticated user
	 */
	public synchronized User logon(String username, String password) throws GranException,AuthException {
		log.debug("logon called");
		// Clearing the user first means a failed license check or authentication leaves nobody
		// logged in, rather than the previous user.
		logout();
		try {
                        // The license check runs before authentication, so an expired license
                        // blocks every logon.
                        AdapterManager.getInstance().getLicenseAdapterManager().expireTest();
			loggedUser = AdapterManager.getInstance().getUserAdapterManager().authenticate(username, password);                        
			updateProjects();
			return loggedUser;
		} catch(Exception e) {
			// Every failure here, including one from authenticate, reaches the caller wrapped as
			// GranException.
			throw new GranException(e);
		}
	}


	/**
	 * Method return all projects for current user
	 *
	 * @return Collection of projects
	 */
	public Collection getProjects() throws GranException {
		// Holds null while nobody is logged in. It is only refreshed by logon or by
		// updateProjects.
		return projects;
	}


	/**
	 * Needs a logged-in user. With loggedUser null this fails with a NullPointerException.
	 */
	public void updateProjects() throws GranException {
		projects = AdapterManager.getInstance().getTaskAdapterManager().getProjectList(loggedUser.getId());
	}


	
	/**
	 * Logs out the current user
	 */
	public void logout() throws GranException {
		try {
			log.debug("logout called");

			loggedUser = null;
			projects = null;
		} catch(Exception e) {
			throw new GranException(e);
		}
	}


	public User getLoggedUser()
	{
		return loggedUser;
	}

	public boolean canAction(String action) throws GranException
	{
		try
		{
			// With no logged-in user the lookup fails and the error is rethrown as GranException.
			return UserCacheManager.getInstance().find(loggedUser.getId()).canAction(action);
		}

		catch(Exception e)
		{
			throw new GranException(e);
		}
	}

	public AppClass() throws GranException
	{
		log.debug("AppClass constructor");

	}
}
