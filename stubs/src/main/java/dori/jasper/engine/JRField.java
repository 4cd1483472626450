/*
 * Stand-in for the old dori.jasper JasperReports packages, which no registry serves.
 * The old name of net.sf.jasperreports.engine.JRField (JasperReports 0.6.6).
 */
package dori.jasper.engine;

public interface JRField extends net.sf.jasperreports.engine.JRField {
}
