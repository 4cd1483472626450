/*
 * Stand-in for the old dori.jasper JasperReports packages, which no registry serves.
 * The old name of net.sf.jasperreports.engine.JRScriptletException (JasperReports 0.6.6).
 */
package dori.jasper.engine;

/**
 * Only a cause constructor here; the real class also takes a message.
 */
public class JRScriptletException extends net.sf.jasperreports.engine.JRScriptletException {
    public JRScriptletException(Exception cause) {
        super(cause);
    }
}
