/*
 * Supplies the distribution report's parameters, data source and compiled layout.
 * getReportParameters puts the keys DistrScriptlet reads (report_id, task_id, user_id, xfield,
 * yfield, value, function, HoursFormat) into one map, together with title texts and the two
 * compiled subreports. It fills DRLists for the calling thread before reading labels from it, so
 * those set calls must stay ahead of the descTitle lookup. getDatasource returns a list holding
 * one empty row with no column names. getReportFile returns the main compiled layout as a stream.
 */
package gran.app.report.distribrep;

import cirrus.hibernate.Session;

import dori.jasper.engine.JRDataSource;
import dori.jasper.engine.util.JRLoader;

import gran.app.Config;
import gran.app.Find;
import gran.app.I18n;
import gran.app.report.GeneralReport;
import gran.app.report.HibernateQueryResultDataSource;
import gran.cache.TaskCacheManager;
import gran.exception.GranException;
import gran.model.Filter;
import gran.model.Report;
import gran.model.Rtype;
import gran.model.Task;
import gran.model.User;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

public class DistributionReport implements GeneralReport {

  private Report report;
  private String taskId;
  private String userId;
  private Map initParameters;

  public DistributionReport(){
  }
  /**
   * All four fields must be set through this constructor before getReportParameters runs; the
   * no-argument constructor leaves them null.
   */
  public DistributionReport(Report report, String taskId, String userId, Map initParameters){
    this.report=report;
    this.taskId=taskId;
    this.userId=userId;
    this.initParameters=initParameters;
  }

  /**
   * <p>Function: getReportParameters</p>
   * <p>Description: returns Map of parameters passed to filldatasource</p>
   * @return Map
   */
  public Map getReportParameters(ServletContext app) throws gran.exception.GranException {
    // The user's locale and timezone go into the parameters, and the same user drives every I18n
    // lookup below.
    User user = Find.findUserByPrimaryKey(userId);
    Map params = new HashMap();
    params.put("report_id",report.getId());
    params.put("tz",user.getTimezone());
    params.put("lc",user.getLocale());
    params.put("topTitle",report.getName());
    params.put("user_id",userId);
    params.put("task_id",taskId);
    // The four options are passed through unchanged and must be keys known both to DRLists and to
    // DistrScriptlet's getField, getValue and getFunction.
    params.put("xfield",initParameters.get("xfield"));
    params.put("yfield",initParameters.get("yfield"));
    params.put("value",initParameters.get("value"));
    params.put("function",initParameters.get("function"));
    params.put("HoursFormat",I18n.getString(user,"ListReport.java.FORMAT"));
    // The labels come from the DRLists singleton, filled here for this user and the task's custom
    // fields. A key absent from its map appends the text "null".
    try{
      // The custom fields come from the cached task's filter, so the field and value labels cover
      // the same custom fields that getField and getValue can resolve.
      Collection udfs = TaskCacheManager.getInstance().find(taskId).getFilterUDFHash();
      DRLists.getInstance().setFields(user,udfs);
      DRLists.getInstance().setValues(user,udfs);
      DRLists.getInstance().setFunctions(user);
    }catch(Exception e){
      throw new GranException(e);
    }
    params.put("descTitle",
      I18n.getString(user,"ViewReport.inc.XFIELD") + ": "
      + DRLists.getInstance().getFields().get(initParameters.get("xfield")) + "; "
      + I18n.getString(user,"ViewReport.inc.YFIELD") + ": "
      + DRLists.getInstance().getFields().get(initParameters.get("yfield")) + "; "
      + I18n.getString(user,"ViewReport.inc.VALUE") + ": "
      + DRLists.getInstance().getValues().get(initParameters.get("value")) + "; "
      + I18n.getString(user,"ViewReport.inc.FUNCTION") + ": "
      + DRLists.getInstance().getFunctions().get(initParameters.get("function")) + '.'
    );
    try{
      // The filter, task and report type are loaded by the ids stored on the report only to read
      // their names; the session is closed in finally even if a load fails.
      Session session = Config.getInstance().getSessionFactory().openSession();
      try{
        params.put("bottomTitle",
        I18n.getString(user,"ListReport.java.FILTER") + ": "
        + ((Filter)session.load(Filter.class,report.getFilter().getId())).getName() + "; "
        + I18n.getString(user,"ListReport.java.TASK") + ": "
        + ((Task)session.load(Task.class,report.getTask().getId())).getName() + "; "
        + I18n.getString(user,"ListReport.java.TYPE") + ": "
        + ((Rtype)session.load(Rtype.class,report.getRtype().getId())).getName()
        );
      } catch (Exception ex) {
        throw new GranException(ex);
      }finally{
        session.close();
      }
      // Both subreports are loaded as compiled objects from the web application's resources and
      // passed in as parameters.
      params.put("RowSubreport", JRLoader.loadObject(app.getResourceAsStream("/html/reports/RowSubreport.jasper")));
      params.put("TitleSubreport", JRLoader.loadObject(app.getResourceAsStream("/html/reports/TitleSubreport.jasper")));
      return params;
    }catch(Exception e){
      throw new GranException(e);
    }
  }

  /**
   * <p>Function: getDatasource</p>
   * <p>Description: returns JasperReports-datasource</p>
   * @return JRDataSource
   */
  public JRDataSource getDatasource() throws gran.exception.GranException {
    List l = new ArrayList();
    String[] names = null;
    try{
      // One row holding an empty array, with no column names to match.
      l.add((new ArrayList()).toArray());
      names= new String[0];
      return new HibernateQueryResultDataSource(l,names);
    }catch(Exception e){
      throw new GranException(e);
    }
  }

  /**
  * <p>Function: getReportFile</p>
  * <p>Description: returns InputStream for JasperReports-file</p>
  * @return InputStream
  */
  public InputStream getReportFile(ServletContext app) throws gran.exception.GranException {
    try{
      // ServletContext.getResourceAsStream returns null rather than throwing when the resource is
      // missing.
      return app.getResourceAsStream("/html/reports/DistributionReport.jasper");
    }catch(Exception e){
      throw new GranException(e);
    }
  }
}
