package gran.model;

import gran.sman.GeneralDatabase;
import gran.sman.SchemaGenerator;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A fresh schema with the English seed data on the test database, the PostgreSQL database named by
 * System.getProperty("gran.test.db", "gran"), built from the shipped etc/sql/script.gsql and en.xml
 * with the Server Manager's SchemaGenerator and GeneralDatabase's statement splitting. Tests run in the module folder, beside ../etc.
 */
public class TestDatabase {
    /**
     * The database name comes from -Dgran.test.db and defaults to "gran".
     */
    public static final String URL = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("gran.test.db", "gran");
    public static final String USER = "gran";
    public static final String PASSWORD = "gran";

    /** drops the tables the script creates, then runs the script */
    public static void create() throws Exception {
        // no connection pool: a session that only read would hand back a connection still in its
        // transaction, holding the tables the next create drops
        System.setProperty("hibernate.connection.pool_size", "0");
        // Resolved against the working directory, which is the module folder.
        File dir = new File("../etc/sql");
        String script = SchemaGenerator.getQueryList(new File(dir, "script.gsql").getPath(),
                new File(dir, "en.xml").getAbsolutePath(), "POSTGRESQL");
        Connection c = DriverManager.getConnection(URL, USER, PASSWORD);
        try {
            Statement st = c.createStatement();
            // Drops each table the script creates. "if exists" lets the first run work on an empty
            // database, and "cascade" removes foreign keys from other tables that would block the
            // drop.
            for (Matcher m = Pattern.compile("create table (\\w+)").matcher(script); m.find();)
                st.executeUpdate("drop table if exists " + m.group(1) + " cascade");
            // GeneralDatabase is used here only to split the script into statements, which run one
            // by one on this connection.
            for (Iterator i = new GeneralDatabase(null).getQueryCollectionFromString(script).iterator(); i.hasNext();)
                st.executeUpdate((String) i.next());
        } finally {
            c.close();
        }
    }
}
