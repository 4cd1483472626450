package gran.app;

import gran.exception.GranException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * Starts the application when the web container loads the web application (WEB-INF/web.xml,
 * load-on-startup): configuration, adapters, checks and the daemon, all by AppClass.init.
 */
public class StartServlet extends HttpServlet
{
	public void init() throws ServletException
	{
		try
		{
			// Any GranException aborts the start of the web application, and its cause stays
			// attached.
			new AppClass().init(getServletContext());
		}
		catch (GranException e)
		{
			throw new ServletException(e.getMessage(), e);
		}
	}
}
