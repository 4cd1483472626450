/*
 * Checks that the model classes map onto the schema by running them against a freshly seeded
 * PostgreSQL database. TestDatabase.create rebuilds the tables first, and the connection settings
 * are set as system properties before the datastore is built. Each class is then registered, and
 * the test loads known rows, follows their references and collections, and runs every query in
 * QUERIES. For each query it compares the row count with the expected value, all within one
 * session.
 */
package gran.model;

import static org.junit.Assert.assertEquals;

import cirrus.hibernate.Datastore;
import cirrus.hibernate.Hibernate;
import cirrus.hibernate.Session;
import cirrus.hibernate.type.Type;
import gran.tools.MD5;

import org.junit.Test;

public class MappingTest {
    /**
     * Each name is prefixed with "gran.model." and registered. A name with no matching class makes
     * Class.forName throw, which fails the test before any session opens.
     */
    private static final String[] CLASSES = {"User", "Prstatus", "Role", "Rolestatus", "Subscriber", "Mprstatus",
        "Udfsource", "Filter", "Fvalue", "Udf", "Udflist", "Udfval", "Pruser", "Task", "Category", "Workflow", "Status",
        "Mstatus", "Transition", "Resolution", "Message", "Report", "Rtype", "Priority", "Catrelation", "Cprstatus",
        "Notification"};

    /** queries of the code, each bound with "1" for every parameter, and the rows the seed data gives */
    private static final Object[][] QUERIES = {
        {"select r.name from r in class gran.model.Role, rs in class gran.model.Rolestatus, p in class gran.model.Prstatus, u in class gran.model.User where rs.role=r.id and rs.prstatus=p.id and u.prstatus=p.id and u.id = ?", new Integer(9)},
        {"select u.id, u.name from u in class gran.model.User, p in class gran.model.Pruser where p.user=u.id and p.acl=1 and p.task=? order by u.name", new Integer(1)},
        {"select p.filter from p in class gran.model.Pruser where p.task=? and p.user=?", new Integer(1)},
        {"select t.id, t.name, t.shortname from t in class gran.model.Task, c in class gran.model.Category where t.category=c.id and c.isproject=1 order by t.shortname", new Integer(1)},
        {"select m from m in class gran.model.Mstatus, tr in class gran.model.Transition, t in class gran.model.Task where tr.start=t.status and tr.mstatus=m.id and t.id=? order by m.name", new Integer(2)},
        {"select r.id, r.name, w.name  from r in class gran.model.Resolution, m in class gran.model.Mstatus, w in class gran.model.Workflow, t in class gran.model.Task where r.mstatus=m.id and m.workflow=w.id and w.task=t.id and w.task=? ", new Integer(2)},
        {"select c from c in class gran.model.Category, catrel in class gran.model.Catrelation where catrel.category = ? and c.id = catrel.child", new Integer(2)},
        {"select cpr.type from cpr in class gran.model.Cprstatus where cpr.category = ? and cpr.prstatus = ?", new Integer(3)},
        {"select mprs.type from mprs in class gran.model.Mprstatus where mprs.prstatus=? and mprs.mstatus=?", new Integer(3)},
        {"from p in class gran.model.Priority where p.workflow=? and p.def=1", new Integer(1)},
        {"from rt in class gran.model.Rtype", new Integer(4)},
        {"select uv from uv in class gran.model.Udfval, us in class gran.model.Udfsource where uv.udfsource=us.id and us.task=?", new Integer(0)},
        {"select udf from udf in class gran.model.Udflist where udf.udf=? order by udf.order", new Integer(0)},
        {"select m from m in class gran.model.Message, p in class gran.model.Pruser where m.pruser=p.id and p.task=? order by m.time", new Integer(0)},
        {"from s in class gran.model.Subscriber where s.filter = ? and s.user = ? and s.task = ?", new Integer(0)},
        {"from n in class gran.model.Notification where n.task=?", new Integer(0)},
        {"from r in class gran.model.Report where r.priv=1 and r.owner=? and r.task=?", new Integer(0)},
    };

    @Test
    public void seedDataLoadsThroughTheMappings() throws Exception {
        // The tables are dropped and reseeded before the datastore is built, so the counts below
        // depend only on the seed data.
        TestDatabase.create();
        System.setProperty("hibernate.dialect", "cirrus.hibernate.sql.PostgreSQLDialect");
        System.setProperty("hibernate.connection.driver_class", "org.postgresql.Driver");
        System.setProperty("hibernate.connection.url", TestDatabase.URL);
        System.setProperty("hibernate.connection.username", TestDatabase.USER);
        System.setProperty("hibernate.connection.password", TestDatabase.PASSWORD);
        Datastore ds = Hibernate.createDatastore();
        for (int i = 0; i < CLASSES.length; i++)
            ds.storeClass(Class.forName("gran.model." + CLASSES[i]));
        Session s = ds.buildSessionFactory().openSession();
        try {
            // Identifiers are passed as the String "1", the same way every query parameter is
            // bound as Hibernate.STRING.
            User root = (User) s.load(User.class, "1");
            assertEquals("root", root.getLogin());
            // The seed stores the password as the MD5 digest of the login, not as plain text.
            assertEquals(MD5.encode("root"), root.getPassword());
            // The query filters on the column name user_login and must yield the same user as the
            // load by id.
            assertEquals(root, s.find("from u in class gran.model.User where user_login=?", "root", Hibernate.STRING).get(0));
            assertEquals(root, ((Task) s.load(Task.class, "1")).getSubmitter());
            // The seeded filter 1 has two Fvalue rows, and mstatus 1 has two transitions.
            assertEquals(2, ((Filter) s.load(Filter.class, "1")).getFvalueSet().size());
            assertEquals(2, ((Mstatus) s.load(Mstatus.class, "1")).getTransitionSet().size());
            // QUERIES[9] is the default-priority query. With workflow "1" it yields one row, named
            // "Normal", and its count is checked again in the loop.
            assertEquals("Normal", ((Priority) s.find((String) QUERIES[9][0], "1", Hibernate.STRING).get(0)).getName());
            for (int i = 0; i < QUERIES.length; i++) {
                String q = (String) QUERIES[i][0];
                // Counts the '?' placeholders from the length lost by removing them. The
                // Subscriber query loses 3 characters, so it gets three "1" values. The Rtype
                // query has none and runs with empty arrays.
                int n = q.length() - q.replace("?", "").length();
                Object[] values = new Object[n];
                Type[] types = new Type[n];
                for (int k = 0; k < n; k++) {
                    values[k] = "1";
                    types[k] = Hibernate.STRING;
                }
                // The query text is the assertion message, so a failure names the query. The size
                // is boxed to compare equal with the Integer in the table.
                assertEquals(q, QUERIES[i][1], new Integer(s.find(q, values, types).size()));
            }
        } finally {
            // The session is closed even when an assertion fails.
            s.close();
        }
    }
}
