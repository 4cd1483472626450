/*
 * Checks the four report kinds end to end. The class-wide setup makes a parent task with two
 * subtasks, a Cost field, logged time written straight through Hibernate, and a filter naming the
 * columns to show. The run helper creates a report of a given type, fills it with Jasper from the
 * files under target/reports and exports it, and each report test searches the exported HTML for
 * texts that follow from that data. Two tests call the distribution classes directly, and the last
 * checks creating, updating, listing and deleting reports.
 */
package gran.app.report;

import static org.junit.Assert.*;

import cirrus.hibernate.Session;
import cirrus.hibernate.Transaction;

import gran.app.Config;
import gran.app.Find;
import gran.app.TestKernel;
import gran.app.adapter.AdapterManager;
import gran.app.adapter.kernel.filter.FilterAdapterManager;
import gran.app.adapter.kernel.task.TaskAdapterManager;
import gran.app.adapter.kernel.udf.UDFAdapterManager;
import gran.app.adapter.kernel.udf.UDFValue;
import gran.app.filter.FValue;
import gran.app.report.distribrep.DRLists;
import gran.app.report.distribrep.DistrScriptlet;
import gran.app.report.distribrep.RowBean;
import gran.cache.TaskCacheManager;
import gran.model.Message;
import gran.model.Mstatus;
import gran.model.Pruser;
import gran.model.Report;
import gran.model.Task;
import gran.model.Udf;
import gran.model.User;

import java.io.FileInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import org.junit.BeforeClass;
import org.junit.Test;

/** Each report kind made by ReportGenerator and filled and exported as the web tier does. */
public class ReportJobTest {
    /**
     * Set once by data and read by every test.
     */
    private static String parent, filter;

    /** the web app's folder as built: /html/reports/X is target/reports/html/reports/X */
    private static ServletContext web = (ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(),
            new Class[]{ServletContext.class}, new InvocationHandler() {
                // Every call on this context opens target/reports plus its first argument, so it
                // serves only calls whose first argument is the resource path.
                public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                    return new FileInputStream("target/reports" + a[0]);
                }
            });

    @BeforeClass
    public static void data() throws Exception {
        TestKernel.start();
        TaskAdapterManager t = AdapterManager.getInstance().getTaskAdapterManager();
        parent = t.newTask("1", "1", "2", "Report parent").getId();
        String alpha = t.newTask(parent, "1", "2", "Alpha").getId();
        // Alpha gets 2 here and Beta gets 3; the reports show them as 2 hh 0 mm and 3 hh 0 mm, and
        // the distribution sums them to 5 hh 0 mm.
        t.saveTask(alpha, "", "Alpha", "Door squeaks", "2", "en_US", "", "2", "1", parent, "1", false);
        String beta = t.newTask(parent, "1", "2", "Beta").getId();
        t.saveTask(beta, "", "Beta", "Paint the wall", "3", "en_US", "", "2", "3", parent, "1", false);
        UDFAdapterManager u = AdapterManager.getInstance().getUDFAdapterManager();
        // The field is defined on the parent, but its value, 12.5, is set on Alpha's source.
        u.addUDF(u.getUDFSource(parent, 1), "Cost", "1", "", "", "0", "1", "1", "0");
        String cost = ((Udf) u.listUDF(parent, 1).iterator().next()).getId();
        u.setUDFValue(cost, u.getUDFSource(alpha, 1), "12.5", new Integer(1));
        // Time entries are written straight through a Hibernate session. A Pruser links each task
        // to user "1", and a message on it carries 1.5 or 0.5 hours, which the reports show as 1
        // hh 30 mm and 0 hh 30 mm.
        Session s = Config.getInstance().getSessionFactory().openSession();
        Transaction tx = s.beginTransaction();
        // Row ids are a fixed prefix plus the task id without its first two characters, so each
        // task gets its own ids.
        Pruser p = new Pruser("rp" + alpha.substring(2), (Task) s.load(Task.class, alpha), (User) s.load(User.class, "1"));
        p.setAcl(new Integer(0));
        s.save(p);
        Message m = new Message();
        m.setId("rm" + alpha.substring(2));
        m.setPruser(p);
        m.setMstatus((Mstatus) s.load(Mstatus.class, "1"));
        m.setTime(new Timestamp(System.currentTimeMillis()));
        m.setHrs(new Double(1.5));
        m.setDescription("Oiled the hinge");
        s.save(m);
        Pruser q = new Pruser("rp" + beta.substring(2), (Task) s.load(Task.class, beta), (User) s.load(User.class, "1"));
        q.setAcl(new Integer(0));
        s.save(q);
        Message half = new Message();
        half.setId("rm" + beta.substring(2));
        half.setPruser(q);
        half.setMstatus((Mstatus) s.load(Mstatus.class, "1"));
        half.setTime(new Timestamp(System.currentTimeMillis()));
        half.setHrs(new Double(0.5));
        // Beta's message has no description, unlike Alpha's.
        s.save(half);
        tx.commit();
        s.close();
        // The rows bypass the adapters, so the cached tasks and their parents are dropped for the
        // reports to see the new data.
        TaskCacheManager.getInstance().invalidateTaskAndParents(alpha);
        TaskCacheManager.getInstance().invalidateTaskAndParents(beta);
        FilterAdapterManager f = AdapterManager.getInstance().getFilterAdapterManager();
        filter = f.createFilter("Report filter", "", new Integer(1), new Integer(0), parent, "1");
        FValue fv = new FValue();
        // USE lists status, budget, message view, description and the Cost field, the last keyed
        // by the UDF prefix and the field's id.
        fv.put(FValue.USE, "status;budget;messageview;description;" + FValue.UDF + cost);
        f.setFValue(filter, fv);
    }

    /** fills the report of that type as the web tier does, exports it to PDF and HTML, returns the HTML */
    private String run(String type, Map init) throws Exception {
        ReportGenerator g = ReportGenerator.getInstance();
        // Each call saves a new report under the parent, which the catalogue test has to allow
        // for.
        String id = g.createReport("Report " + type, type, new Integer(0), filter, parent, "1");
        GeneralReport r = g.getReport(id, parent, "1", init);
        // The compiled design and its parameters come from the stub context; the data source comes
        // from the report object.
        JasperPrint print = JasperFillManager.fillReport((JasperReport) JRLoader.loadObject(r.getReportFile(web)),
                r.getReportParameters(web), r.getDatasource());
        String out = "target/report-" + type;
        JasperExportManager.exportReportToPdfFile(print, out + ".pdf");
        // Both exports read the same filled print; only the HTML file is read back, as UTF-8.
        JasperExportManager.exportReportToHtmlFile(print, out + ".html");
        return new String(Files.readAllBytes(Paths.get(out + ".html")), "UTF-8");
    }

    @Test
    public void listReport() throws Exception {
        String h = run("1", null);
        assertTrue(h, h.contains("Task name: Beta") && h.contains("Budget: 2 hh 0 mm") && h.contains("Cost: 12.5"));
        assertTrue(h, h.contains("Oiled the hinge") && h.contains("1 hh 30 mm") && h.contains("0 hh 30 mm") && h.contains("Filter: Report filter; Task: Report parent; Type: List"));
    }

    @Test
    public void detailedReport() throws Exception {
        String h = run("2", null);
        assertTrue(h, h.contains("Task name: Alpha") && h.contains("Priority: High") && h.contains("Description: Paint the wall"));
        assertTrue(h, h.contains("12.5") && h.contains("Messages: 1") && h.contains("Oiled the hinge") && h.contains("Type: Detailed"));
    }

    @Test
    public void distributionReport() throws Exception {
        Map init = new HashMap();
        init.put("xfield", "priority");
        init.put("yfield", "category");
        init.put("value", "budget");
        init.put("function", "sum");
        // Columns are priorities and rows are categories, and each cell sums budget: Alpha's 2 and
        // Beta's 3 give 2 hh 0 mm and 3 hh 0 mm, and together 5 hh 0 mm.
        String h = run("3", init);
        assertTrue(h, h.contains("Columns: Priority; Rows: Category; Value: Budget; Function: Sum."));
        assertTrue(h, h.contains(">High<") && h.contains(">Low<") && h.contains(">Task<") && h.contains("2 hh 0 mm (2.00)"));
        assertTrue(h, h.contains("3 hh 0 mm (3.00)") && h.contains("5 hh 0 mm (5.00)"));
    }

    /** the design's 20 cells: with 20 or 21 distinct columns, 19 of them and the function's column */
    @Test
    public void distributionGridFull() throws Exception {
        for (int n = 20; n <= 21; n++) {
            // A final copy so the anonymous class can read the loop counter.
            final int cols = n;
            // fill is declared on the anonymous class and can be called because the expression has
            // that class as its type. It prepares the fields fillRows uses and returns the rows it
            // built.
            Object[] cells = ((RowBean) new DistrScriptlet() {
                public Object getParameterValue(String name) {
                    return name.equals("function") ? "sum" : "taskcount";
                }
                protected void getValues() throws Exception {
                    // Each value goes to its own column key "0", "1" and so on, and to the single
                    // row "r", so there are cols distinct columns.
                    for (int i = 0; i < cols; i++) {
                        Map x = new HashMap(), y = new HashMap();
                        x.put("key", "" + i);
                        y.put("key", "r");
                        setValue(x, y, new Integer(1));
                    }
                }
                Collection fill() throws Exception {
                    XD = 20;
                    YD = 5000;
                    rows = new ArrayList();
                    title = new ArrayList();
                    fillRows();
                    return rows;
                }
            }.fill().iterator().next()).getValues();
            assertEquals("19", cells[19]);
        }
    }

    /** a request reads back the lists it set, not those another request set meanwhile */
    @Test
    public void distributionListsPerRequest() throws Exception {
        final User admin = Find.findUserByPrimaryKey("1");
        Udf colour = new Udf();
        colour.setId("77");
        colour.setCaption("Colour");
        colour.setType(new Integer(UDFValue.LIST));
        // The list field's key becomes "_udf_" plus its id, here "_udf_77".
        DRLists.getInstance().setFields(admin, Collections.singletonList(colour));
        Thread other = new Thread() {
            public void run() {
                try {
                    DRLists.getInstance().setFields(admin, new ArrayList());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        other.start();
        // join makes the other thread's setFields finish before the read, so a value shared
        // between threads would show its empty list.
        other.join();
        assertEquals("Colour", DRLists.getInstance().getFields().get("_udf_77"));
    }

    @Test
    public void moneyReport() throws Exception {
        String h = run("4", null);
        // (?s) lets .* cross line breaks, so the texts only have to appear in this order anywhere
        // in the page.
        assertTrue(h, h.matches("(?s).*Administrator.*sum.*Alpha.*1 hh 30 mm \\(1\\.50\\).*"));
    }

    @Test
    public void catalogue() throws Exception {
        ReportGenerator g = ReportGenerator.getInstance();
        assertEquals(4, g.getRtypeCollection().size());
        // A baseline count is taken, since run may already have saved reports under the same
        // parent, depending on test order.
        int n = g.reportsList(parent, "1").size();
        String id = g.createReport("Mine", "1", new Integer(1), filter, parent, "1");
        g.updateReport(id, "Hours", new Integer(1), "4", filter);
        Map p = new HashMap();
        p.put("xfield", "status");
        g.saveReportParams(id, p);
        assertEquals(p, g.getReportParams(id));
        // private: listed for its owner only
        String other = AdapterManager.getInstance().getUserAdapterManager().createUser("1", "reportjob", "Report Job", "2").getId();
        assertEquals(n + 1, g.reportsList(parent, "1").size());
        assertEquals(n, g.reportsList(parent, other).size());
        Report r = Find.findReportByPrimaryKey(id);
        assertEquals("Hours", r.getName());
        // The update changed both the name and the type, to "4".
        assertEquals("4", r.getRtype().getId());
        g.deleteReports(new String[]{id});
        assertEquals(n, g.reportsList(parent, "1").size());
    }
}
