/*
 * Contract for a report that supplies its report file, its parameter map and the data source
 * JasperReports fills it from.
 */
package gran.app.report;

import dori.jasper.engine.JRDataSource;

import gran.exception.GranException;

import java.io.InputStream;
import java.util.Map;

import javax.servlet.ServletContext;

public interface GeneralReport {
 Map getReportParameters(ServletContext sc) throws GranException;
 JRDataSource getDatasource() throws GranException;
 InputStream getReportFile(ServletContext sc) throws GranException;
}
