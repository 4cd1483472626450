/*
 * Builds the detailed task report for Jasper: getReportFile supplies the compiled main template,
 * getReportParameters supplies localized column and message labels, the user's timezone and
 * locale, a footer naming the filter, task and type, and two compiled subreports, and
 * getDatasource supplies one row per task. The report, task id and user id given to the
 * constructor drive the parameter and data source methods. The report_id, tz and lc parameters are
 * read back by UdfScriptlet on each detail row, so the three methods must be used together for one
 * report run.
 */
package gran.app.report.detailedrep;

import cirrus.hibernate.Session;

import dori.jasper.engine.JRDataSource;
import dori.jasper.engine.util.JRLoader;

import gran.app.Config;
import gran.app.Find;
import gran.app.I18n;
import gran.app.adapter.AdapterManager;
import gran.app.filter.FValue;
import gran.app.filter.TaskList;
import gran.app.report.GeneralReport;
import gran.app.report.HibernateQueryResultDataSource;
import gran.app.report.ReportGenerator;
import gran.cache.TaskCacheItem;
import gran.exception.GranException;
import gran.model.Filter;
import gran.model.Report;
import gran.model.Rtype;
import gran.model.Task;
import gran.model.User;
import gran.tools.formatter.DateFormatter;
import gran.tools.formatter.HourFormatter;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

public class DetailedReport implements GeneralReport {

    private Report report;
    private String taskId;
    private String userId;
    private Map initParameters;


    public DetailedReport() {
    }

    /**
     * Takes the report to run, the task id handed to TaskList and getTaskChain, and the id of the
     * user whose language, timezone and locale shape the output.
     */
    public DetailedReport(Report report, String taskId, String userId, Map initParameters) {
        this.report = report;
        this.taskId = taskId;
        this.userId = userId;
        this.initParameters = initParameters;
    }

    /**
     * Each heading is fetched in the user's language through I18n, and the map keys are the names
     * under which these values reach the report.
     */
    public Map getReportParameters(ServletContext servletContext) throws GranException {
        // The user is loaded first because every label and the tz and lc values below come from
        // it.
        User user = Find.findUserByPrimaryKey(this.userId);
        Map params = new HashMap();

        params.put("id", I18n.getString(user, "ReportGenerator.java.ID"));
        params.put("name", I18n.getString(user, "ReportGenerator.java.TASKNAME"));
        params.put("short_name", I18n.getString(user, "ReportGenerator.java.ALIAS"));
        params.put("category", I18n.getString(user, "ReportGenerator.java.CATEGORY"));
        params.put("status", I18n.getString(user, "ReportGenerator.java.STATUS"));
        params.put("resolution", I18n.getString(user, "ReportGenerator.java.RESOLUTION"));
        params.put("priority", I18n.getString(user, "ReportGenerator.java.PRIORITY"));
        params.put("submitter", I18n.getString(user, "ReportGenerator.java.SUBMITTER"));
        params.put("handler", I18n.getString(user, "ReportGenerator.java.HANDLER"));
        params.put("update_date", I18n.getString(user, "ReportGenerator.java.UPDATE_DATE"));
        params.put("deadline", I18n.getString(user, "ReportGenerator.java.DEADLINE"));
        params.put("close_date", I18n.getString(user, "ReportGenerator.java.CLOSE_DATE"));
        params.put("update_date", I18n.getString(user, "ReportGenerator.java.UPDATE_DATE"));
        params.put("submit_date", I18n.getString(user, "ReportGenerator.java.SUBMIT_DATE"));
        params.put("budget", I18n.getString(user, "ReportGenerator.java.BUDGET"));
        params.put("abudget", I18n.getString(user, "ReportGenerator.java.ABUDGET"));
        params.put("description", I18n.getString(user, "ReportGenerator.java.DESCRIPTION"));
        params.put("childcount", I18n.getString(user, "ReportGenerator.java.CHILDCOUNT"));
        params.put("messgecount", I18n.getString(user, "ReportGenerator.java.MESSAGECOUNT"));
        // report_id, tz and lc are read by UdfScriptlet for every detail row to reload the report
        // and format field values, so these keys must keep their names.
        params.put("report_id", report.getId());
        params.put("tz", user.getTimezone());
        params.put("lc", user.getLocale());
        params.put("topTitle", report.getName());
        params.put("user_id", this.userId);

        params.put("msgInfo", I18n.getString(user, "Messages.inc.INFO"));
        params.put("msgDescription", I18n.getString(user, "Messages.inc.DESCRIPTION"));
        params.put("msgTypeTitle", I18n.getString(user, "Messages.inc.MESSAGE_TYPE"));
        params.put("msgHandlerTitle", I18n.getString(user, "Messages.inc.HANDLER"));
        params.put("msgResolutionTitle", I18n.getString(user, "Messages.inc.RESOLUTION"));
        params.put("msgHoursTitle", I18n.getString(user, "Messages.inc.HOURS"));
        params.put("msgHoursFormat", I18n.getString(user, "ListReport.java.FORMAT"));

        try {
            // A session is opened only to load the filter, task and type names for the footer, and
            // the finally block closes it whether or not loading succeeds.
            Session session = Config.getInstance().getSessionFactory().openSession();

            try {
                // For example, with a filter named Open, task Support and type Detailed, the
                // footer reads Filter: Open; Task: Support; Type: Detailed, with the labels in the
                // user's language.
                params.put("bottomTitle", I18n.getString(user, "ListReport.java.FILTER") + ": " + ((Filter) session.load(Filter.class, this.report.getFilter().getId())).getName() + "; " +
                                         I18n.getString(user, "ListReport.java.TASK")   + ": " + ((Task) session.load(Task.class, this.report.getTask().getId())).getName() + "; " +
                                         I18n.getString(user, "ListReport.java.TYPE")   + ": " + ((Rtype) session.load(Rtype.class, this.report.getRtype().getId())).getName());
            }
            catch (Exception e) {
                throw new GranException(e);
            }
            finally {
                session.close();
            }

            // The subreports are passed in as objects already loaded from their compiled
            // resources, not as paths.
            params.put("UdfSubreport", JRLoader.loadObject(servletContext.getResourceAsStream("/html/reports/UdfSubreport.jasper")));
            params.put("MessagesSubreport", JRLoader.loadObject(servletContext.getResourceAsStream("/html/reports/MessagesSubreport.jasper")));

        }
        catch (Exception e) {
            throw new GranException(e);
        }

        return params;
    }

    /**
     * Builds an in-memory list of Object arrays, one per task returned by TaskList, each holding
     * 18 values in a fixed column order, and wraps it in a data source.
     */
    public JRDataSource getDatasource() throws GranException {
        List lst = new ArrayList();
        List taskChain = null;

        try {
            Session session = Config.getInstance().getSessionFactory().openSession();

            try {
                // fValue holds the report's filter settings, and its subtask entry decides whether
                // task names get their parent chain as a prefix.
                FValue fValue = ReportGenerator.getInstance().getFValue(report.getId());
                User user = Find.findUserByPrimaryKey(this.userId);
                DateFormatter df = new DateFormatter(user.getTimezone(), user.getLocale());
                TaskList tl = new TaskList(this.taskId, this.userId);

                for (Iterator i = tl.getTaskList2(fValue, true, true).iterator(); i.hasNext();) {
                    TaskCacheItem tci = (TaskCacheItem) i.next();
                    Map hash = tci.getHash();
                    List row = new ArrayList();

                    row.add(hash.get("task_id"));

                    // with subtasks shown, prefix the name with the chain of its parent tasks
                    StringBuffer pathName = new StringBuffer("");
                    // Chain entries whose id differs from the row's own task are appended in chain
                    // order. If the chain holds Alpha and Beta before the row task Gamma, the name
                    // becomes Alpha=>Beta=>Gamma.
                    if (fValue != null && fValue.get("subtask") != null) {
                        taskChain = AdapterManager.getInstance().getTaskAdapterManager().
                                getTaskChain(taskId, (String)hash.get("task_id"));

                        for (Iterator j = taskChain.iterator(); j.hasNext();) {
                            TaskCacheItem tci1 = (TaskCacheItem)j.next();
                            if (((String)hash.get("task_id")).compareTo(tci1.getTask().getId()) != 0)
                                pathName.append("" + tci1.getProperty("task_name") + "=>");
                        }
                    }

                    row.add(pathName.toString()+ hash.get("task_name"));
                    row.add(hash.get("task_shortname"));
                    // Optional text fields fall back to an empty string, so the report shows a
                    // blank instead of null.
                    row.add(hash.get("task_description") != null ? hash.get("task_description") : "");
                    row.add(hash.get("category_name"));
                    row.add(hash.get("status_name"));
                    row.add(hash.get("resolution_name") != null ? hash.get("resolution_name") : "");
                    row.add(hash.get("task_submittername"));
                    row.add(hash.get("task_handlername") != null ? hash.get("task_handlername") : "");
                    // Dates are turned into text in the user's timezone and locale by the
                    // DateFormatter built above.
                    row.add(df.parse((Timestamp)hash.get("task_deadline")));
                    row.add(df.parse((Timestamp)hash.get("task_closedate")));
                    row.add(df.parse((Timestamp)hash.get("task_submitdate")));
                    row.add(df.parse((Timestamp)hash.get("task_updatedate")));
                    // A budget is shown only when its whole-hour part is non-zero. A value of 0.5
                    // gives intValue 0 and an empty cell, while 2.5 is formatted with the user's
                    // hour format string.
                    row.add(hash.get("task_budget") != null && ((Double)hash.get("task_budget")).intValue() != 0 ?
                            HourFormatter.format(((Double)hash.get("task_budget")), I18n.getString(user, "ListReport.java.FORMAT")) : "");
                    row.add(hash.get("task_abudget") != null && ((Double)hash.get("task_abudget")).intValue() != 0 ?
                            HourFormatter.format(((Double)hash.get("task_abudget")), I18n.getString(user, "ListReport.java.FORMAT")) : "");
                    row.add(hash.get("task_messagecount"));
                    row.add(hash.get("task_childcount"));
                    row.add(hash.get("priority_name") != null ? hash.get("priority_name") : "");

                    // Each row is stored as an array so that every value keeps its position.
                    lst.add(row.toArray());
                }

                // The first 18 names follow the order in which values are added to each row above.
                // A value added or moved in the row needs the same change here.
                String[] columns = new String[] {
                        "task_id", "task_name", "task_shortname", "task_description", "category_name", "status_name",
                        "resolution_name", "task_submittername", "task_handlername", "task_deadline", "task_closedate",
                        "task_submitdate", "task_updatedate", "task_budget", "task_abudget", "task_messagecount",
                        "task_childcount", "priority_name", "udf1", "udf2", "udf3", "udf4", "udf5", "udf6", "udf7", "udf8", "udf9", "udf10"
                };

                return new HibernateQueryResultDataSource(lst, columns);
            }
            catch (Exception e) {
                throw new GranException(e);
            }
            finally {
                session.close();
            }

        }
        catch (Exception e) {
            throw new GranException(e);
        }
    }

    /**
     * Returns the compiled main template as an open stream, which the caller then reads and
     * closes.
     */
    public InputStream getReportFile(ServletContext servletContext) throws GranException {
        try {
            return servletContext.getResourceAsStream("/html/reports/DetailedReport.jasper");
        }
        catch (Exception e) {
            throw new GranException(e);
        }
    }
}
