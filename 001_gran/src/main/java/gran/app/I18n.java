package gran.app;

import gran.exception.GranException;
import gran.model.User;
import gran.tools.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletContext;

/**
 * The string table of the application: every text the code shows, by key.
 */
public class I18n
{
	/**
	 * Shared by all uses of this class, which only calls debug on it.
	 */
	private static Logger log = new Logger("gran.app.I18n");

	private static final String TABLE = "I18n.properties";

	/**
	 * Null until the first load. getString loads it on first use when StartServlet has not loaded
	 * it yet.
	 */
	private static Properties strings;

	/**
	 * Loads the string table. It is read from the web application's classes when a context is given,
	 * else from the class path.
	 */
	public static synchronized void loadConfig(ServletContext servletContext) throws GranException
	{
		InputStream in = null;
		if (servletContext != null)
			in = servletContext.getResourceAsStream("/WEB-INF/classes/gran/app/" + TABLE);
		// The context path is tried first. If it yields nothing, the file is looked up next to
		// this class on the class path.
		if (in == null)
			in = I18n.class.getResourceAsStream(TABLE);
		if (in == null)
			throw new GranException("Can't find the string table " + TABLE);
		try
		{
			Properties table = new Properties();
			table.load(in);
			in.close();
			// Assigned only after a full read, so readers never see a half-filled table, and a
			// failed reload leaves the previous table in place.
			strings = table;
			log.debug("string table loaded, " + table.size() + " strings");
		}
		catch (IOException e)
		{
			throw new GranException(e, "Can't read the string table " + TABLE);
		}
	}

	/**
	 * Returns the text of a key; an unknown key is returned as it is.
	 */
	public static String getString(User user, String key)
	{
		if (strings == null)
		{
			try
			{
				// No context is at hand here, so only the class path is searched. A missing table
				// surfaces as an unchecked IllegalStateException.
				loadConfig(null);
			}
			catch (GranException e)
			{
				throw new IllegalStateException(e.getMessage());
			}
		}
		// An unknown key comes back unchanged, so a missing entry shows its key instead of
		// failing.
		return strings.getProperty(key, key);
	}

	/**
	 * Returns the language part of the user's locale ("en" when the user has none), the suffix of the
	 * user's skin folder.
	 */
	public static String getSkinPath(User user) throws GranException
	{
		String locale = user.getLocale();
		if (locale == null || locale.length() == 0)
			return "en";
		int sep = locale.indexOf('_');
		// "pt_BR" gives "pt", while "de" is returned whole.
		return sep < 0 ? locale : locale.substring(0, sep);
	}
}
