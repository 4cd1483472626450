/*
 * Stand-in for the old dori.jasper JasperReports packages, which no registry serves.
 * Hands on to net.sf.jasperreports.engine.util.JRLoader (JasperReports 0.6.6).
 */
package dori.jasper.engine.util;

import java.io.InputStream;

import dori.jasper.engine.JRException;

public class JRLoader {
    /**
     * Only the stream overload here; errors come wrapped.
     */
    public static Object loadObject(InputStream is) throws JRException {
        try {
            return net.sf.jasperreports.engine.util.JRLoader.loadObject(is);
        } catch (net.sf.jasperreports.engine.JRException e) {
            throw new JRException(e);
        }
    }
}
