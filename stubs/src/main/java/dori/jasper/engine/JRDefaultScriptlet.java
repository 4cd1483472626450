/*
 * Stand-in for the old dori.jasper JasperReports packages, which no registry serves.
 * The old name of net.sf.jasperreports.engine.JRDefaultScriptlet (JasperReports 0.6.6); the values
 * are read with the old exception type.
 */
package dori.jasper.engine;

public class JRDefaultScriptlet extends net.sf.jasperreports.engine.JRDefaultScriptlet {
    /**
     * Errors come wrapped, with the library's exception as cause, unlike the real class.
     */
    public Object getParameterValue(String name) throws JRScriptletException {
        try {
            return super.getParameterValue(name);
        } catch (net.sf.jasperreports.engine.JRScriptletException e) {
            throw new JRScriptletException(e);
        }
    }

    public Object getFieldValue(String name) throws JRScriptletException {
        try {
            return super.getFieldValue(name);
        } catch (net.sf.jasperreports.engine.JRScriptletException e) {
            throw new JRScriptletException(e);
        }
    }

    public Object getVariableValue(String name) throws JRScriptletException {
        try {
            return super.getVariableValue(name);
        } catch (net.sf.jasperreports.engine.JRScriptletException e) {
            throw new JRScriptletException(e);
        }
    }
}
