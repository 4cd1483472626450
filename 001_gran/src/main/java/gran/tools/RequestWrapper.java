/*
 * Wraps a ServletRequest so callers read request parameters through helpers inherited from
 * BaseWrapper instead of reading them directly. Each value accessor fetches the raw text from the
 * stored request and passes it through getValue, while the presence tests use isNull on the raw
 * text alone. The constructor must supply the request, since every method dereferences it.
 */
package gran.tools;

import gran.exception.GranException;

import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletRequest;

public class RequestWrapper extends BaseWrapper
{
    private ServletRequest req;

    /**
     * A presence test only: the raw parameter goes to isNull without passing through getValue, so
     * any value that isNull accepts counts as a click.
     */
    public boolean buttonClicked(String buttonName)
    {
        String res = req.getParameter(buttonName);
        return !isNull(res);
    }

    public boolean paramAvailable(String paramName)
    {
        String res = req.getParameter(paramName);
        return !isNull(res);
    }

    /**
     * Maps every parameter name to its processed value array, built by getParameterValues one name
     * at a time.
     */
    public HashMap getParameterHash()
            throws GranException
    {
        HashMap hm = new HashMap();

        for (Enumeration en = req.getParameterNames(); en.hasMoreElements(); )
        {
            String paramName = (String) en.nextElement();
            String[] paramValues = getParameterValues(paramName);
            hm.put(paramName, paramValues);
        }
        return hm;
    }

    public String[] getParameterValues(String paramName)
            throws GranException
    {
        if (isNull(paramName))
        {
            return null;
        }

        String[] paramValues = req.getParameterValues(paramName);

        if (paramValues == null)
        {
            return null;
        }

        // Values are replaced in place in the array the request returned, and that same array is
        // returned.
        for (int i = 0; i < paramValues.length; i++)
        {
            paramValues[i] = getValue(paramValues[i], false, true);
        }
        return paramValues;
    }


    public String getParameter(String paramName)
            throws GranException
    {
        return getValue(req.getParameter(paramName), false, true);
    }

    public String getParameterAndFixLength(String paramName)
            throws GranException
    {
        // Same as getParameter, except that the first getValue flag is true.
        return getValue(req.getParameter(paramName), true, true);
    }

    public String getParameter(String paramName, String defaultValue)
            throws GranException
    {
        String res = getParameter(paramName);
        // The default applies both when the parameter is absent and when the processed value is
        // one that isNull rejects.
        if (isNull(res))
        {
            return defaultValue;
        }
        return res;
    }


    private final void init()
    {
        req = null;
    }

    /**
     * init clears req before it is assigned here, and encoding is a field inherited from
     * BaseWrapper.
     */
    public RequestWrapper(ServletRequest req, String enc)
    {
        init();
        this.req = req;
        this.encoding = enc;
    }

}
