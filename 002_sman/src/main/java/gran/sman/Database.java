/*
 * Base class for the Server Manager's database tools. The static testConnection opens and closes
 * one JDBC connection and reports OK_RESULT or an error text. Each instance holds one table
 * scanner from startTableScanner, and currentTable, isExportError and getCurrentXML read that
 * scanner. Those three throw NullPointerException if no scanner has been started. Connecting,
 * creating, upgrading, querying and exporting are left to subclasses.
 */
package gran.sman;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

import manager.dbupdate.StatementIterator;

import org.w3c.dom.Document;

/**
 * The Server Manager's database tools: the connection test, the export thread and the members
 * the windows call (GeneralDatabase does the work).
 */
public abstract class Database {
    public static final String OK_RESULT = SMNaming.dbConnOkResult;
    /**
     * Unlike OK_RESULT, this is not final and can be reassigned.
     */
    public static String noConnection = SMNaming.dbConnFailedMess;

    /**
     * Null until startTableScanner; each call replaces the previous scanner.
     */
    private scanTable scanner;

    /**
     * Opens and closes a connection; gives OK_RESULT or the error.
     */
    public static String testConnection(String url, String driver, String login, String password) {
        // The log may not exist yet; in that case the test runs without logging.
        if (ServerManager.log != null) {
            ServerManager.log.println(SMNaming.dbConnLogPrefix);
            ServerManager.log.println(SMNaming.dbConnPropentiesTitle + " " + SMNaming.dbUrlProp
                    + url + " " + SMNaming.dbDriverProp + driver + " " + SMNaming.dbLoginProp + login);
        }
        String result = OK_RESULT;
        try {
            // Loading the driver class registers it with DriverManager for drivers that do not
            // register themselves. A missing class is reported with the fixed not-found text.
            Class.forName(driver);
            DriverManager.getConnection(url, login, password).close();
        } catch (ClassNotFoundException e) {
            result = SMNaming.driverClassNotFoundMess;
        } catch (Exception e) {
            if (ServerManager.isDebug())
                e.printStackTrace();
            // Any other failure returns the exception's message, which may be null.
            result = e.getMessage();
        }
        if (ServerManager.log != null) {
            ServerManager.log.println(result);
        }
        return result;
    }

    public scanTable startTableScanner(Connection conn) {
        scanner = new scanTable(this, conn);
        return scanner;
    }

    /**
     * Stops through the subclass's export flag rather than through the scanner itself.
     */
    public void stopTableScanner() {
        setStopExportExecuting(true);
    }

    public String currentTable() {
        return scanner.currentTable();
    }

    public boolean isExportError() {
        return scanner.isExportError();
    }

    public scanTable getCurrentXML() {
        return scanner;
    }

    public abstract Collection getDBMSCollection();

    public abstract Connection getConnection(String url, String driver, String user, String password);

    public abstract Connection getConnection();

    public abstract boolean isDbInitialized();

    public abstract boolean isDbInitialized(String url, String driver, String user, String password);

    public abstract File getDatabaseFile();

    public abstract void createDatabase(StatementIterator iterator, ProcessFeedback progress) throws Exception;

    public abstract Collection createDatabase(String dbms, String dataXml);

    public abstract Collection upgradeDatabase(String dbms, String language);

    public abstract Collection executeQueryCollection(Collection queries, JProgressBar progressBar,
            String dbms, String url, String driver, String user, String password);

    public abstract void setStopQueriesExecuting(boolean stop);

    public abstract void setStopExportExecuting(boolean stop);

    public abstract void exportData(JLabel progressLabel, String fileName, String url, String driver,
            String user, String password, String encoding);

    public abstract Document exportData(Connection con, JLabel progressLabel) throws Exception;
}
