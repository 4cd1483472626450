/*
 * Supplies a JasperReports money report for one Report record, task and user given to the
 * constructor. getReportParameters fills the parameter map with ids, the user's timezone and
 * locale, fixed value and function settings, a bottom title built from names loaded in a Hibernate
 * session, and two compiled subreports. Its task_id, user_id and function keys are the ones
 * MoneyScriptlet reads.
 */
package gran.app.report.moneyrep;

import cirrus.hibernate.Session;

import dori.jasper.engine.JRDataSource;
import dori.jasper.engine.util.JRLoader;

import gran.app.Config;
import gran.app.Find;
import gran.app.I18n;
import gran.app.report.GeneralReport;
import gran.app.report.HibernateQueryResultDataSource;
import gran.exception.GranException;
import gran.model.Filter;
import gran.model.Report;
import gran.model.Rtype;
import gran.model.Task;
import gran.model.User;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * reports in monetary unit
 */
public class MoneyReport implements GeneralReport
{
    /**
     * These are set only by the four-argument constructor; getReportParameters dereferences report
     * and loads the user for userId, so an instance made with the empty constructor fails there.
     */
    private Report report;
    private String taskId;
    private String userId;
    private Map initParameters;

    public MoneyReport()
    {
    }

    public MoneyReport(Report report, String taskId, String userId, Map initParameters)
    {
        this.report = report;
        this.taskId = taskId;
        this.userId = userId;
        this.initParameters = initParameters;
    }

    public Map getReportParameters(ServletContext servletContext) throws GranException
    {
        User user = Find.findUserByPrimaryKey(userId);
        Map result = new HashMap();
        result.put("report_id", report.getId());
        result.put("tz", user.getTimezone());
        result.put("lc", user.getLocale());
        result.put("topTitle", report.getName());
        result.put("user_id", userId);
        result.put("task_id", taskId);
        // The value column is always abudget and the function is always sum; MoneyScriptlet passes
        // function to getFunction when it builds its totals row.
        result.put("value", "abudget");
        result.put("function", "sum");
        result.put("HoursFormat", I18n.getString(user, "ListReport.java.FORMAT"));
        try
        {
            // The session serves only the three name lookups below. finally closes it whether or
            // not a load fails, and each failure is wrapped in GranException.
            Session session = Config.getInstance().getSessionFactory().openSession();
            try
            {
                Filter filter = (Filter) session.load(Filter.class, report.getFilter().getId());
                Task task = (Task) session.load(Task.class, report.getTask().getId());
                Rtype rtype = (Rtype) session.load(Rtype.class, report.getRtype().getId());
                // The result is the localized filter label, a colon and the filter name, a
                // semicolon, then the same for task and type, e.g. Filter: Open; Task: Root; Type:
                // Money.
                String bottomTitle = "";
                bottomTitle += I18n.getString(user, "ListReport.java.FILTER") + ": ";
                bottomTitle += filter.getName() + "; ";
                bottomTitle += I18n.getString(user, "ListReport.java.TASK") + ": ";
                bottomTitle += task.getName() + "; ";
                bottomTitle += I18n.getString(user, "ListReport.java.TYPE") + ": ";
                bottomTitle += rtype.getName();
                result.put("bottomTitle", bottomTitle);
            }
            catch (Exception e)
            {
                throw new GranException(e);
            }
            finally
            {
                session.close();
            }
            // Each subreport is loaded from the web application as a compiled object and handed
            // over as a parameter so the template can embed it.
            result.put("RowSubreport", JRLoader.loadObject(servletContext.getResourceAsStream("/html/reports/RowSubreport.jasper")));
            result.put("TitleSubreport", JRLoader.loadObject(servletContext.getResourceAsStream("/html/reports/TitleSubreport.jasper")));
        }
        catch (Exception e)
        {
            throw new GranException(e);
        }
        return result;
    }

    public JRDataSource getDatasource() throws GranException
    {
        List results = new ArrayList();
        try
        {
            // A list of one element with zero fields, together with an empty property list, backs
            // the data source.
            results.add(new Object[0]);
            String[] props = new String[0];
            return new HibernateQueryResultDataSource(results, props);
        }
        catch (Exception e)
        {
            throw new GranException(e);
        }
    }

    public InputStream getReportFile(ServletContext servletContext) throws GranException
    {
        try
        {
            // getResourceAsStream yields null rather than throwing when the template is absent.
            return servletContext.getResourceAsStream("/html/reports/MoneyReport.jasper");
        }
        catch (Exception e)
        {
            throw new GranException(e);
        }
    }
}
