/*
 * Each test starts from a fresh etc copy and drops every table that the schema script creates, so
 * creation always begins on an empty database. Tests call GeneralDatabase directly or click
 * ServerManager's buttons, and Etc.message answers the dialog that a button shows. The export
 * helper runs the scanner thread to its end and returns its XML.
 */
package gran.sman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Create, Upgrade and Export on the PostgreSQL test database with the shipped script and data. */
public class DatabaseTest {
    private GeneralDatabase db;

    @Before
    public void emptyDatabase() throws Exception {
        Etc.fresh();
        JettyServer server = new JettyServer();
        ServerManager.log = new Logger(null, server);
        db = new GeneralDatabase(server);
        Connection c = db.getConnection();
        // The pattern takes each name after "create table" in the script; for example, "create
        // table gr_user (" yields gr_user. cascade also drops dependent objects, so the drop order
        // does not matter.
        for (Matcher m = Pattern.compile("create table (\\w+)").matcher(Etc.read("etc/sql/script.gsql")); m.find();)
            c.createStatement().executeUpdate("drop table if exists " + m.group(1) + " cascade");
        c.close();
    }

    @After
    public void close() {
        Etc.closeAll();
    }

    private String export() throws Exception {
        // Starting and joining the thread here ensures the XML read afterwards is complete.
        Thread t = db.startTableScanner(db.getConnection());
        t.start();
        t.join();
        assertFalse(db.isExportError());
        return (String) db.getCurrentXML().getResult();
    }

    @Test
    public void createExportAndCreateAgainFromTheExport() throws Exception {
        db.createDatabase(db.getDatabaseIterator(new File("etc/sql/en.xml").getAbsolutePath()), null);
        String xml = export();
        // Splitting gives one more piece than there are matches, so 28 means 27 gr_ tables.
        assertEquals(28, xml.split("<table name=\"gr_").length);
        // The expected text includes the serializer's twelve-space indent between sibling data
        // elements.
        assertTrue(xml, xml.contains("<data name=\"user_id\">1</data>\n            <data name=\"user_login\">root</data>"));

        // Calling the @Before method again empties the database, so the second creation runs from
        // the exported file alone, and its export must equal the first byte for byte.
        emptyDatabase();
        File exported = new File("export.xml");
        Files.write(exported.toPath(), xml.getBytes("UTF-8"));
        db.createDatabase(db.getDatabaseIterator(exported.getAbsolutePath()), null);
        assertEquals(xml, export());
    }

    @Test
    public void exportKeepsEveryTypeAndReportsAFailedTable() throws Exception {
        db.createDatabase(db.getDatabaseIterator(new File("etc/sql/en.xml").getAbsolutePath()), null);
        Connection c = db.getConnection();
        // The added boolean column defaults to true, and the export must write it as PostgreSQL's
        // text "t".
        c.createStatement().executeUpdate("alter table gr_category add column category_b boolean default true");
        assertTrue(export().contains("<data name=\"category_b\">t</data>"));
        // After gr_workflow is dropped, the next scan must end with its error flag set rather than
        // throw into the test.
        c.createStatement().executeUpdate("drop table gr_workflow cascade");
        c.close();
        Thread t = db.startTableScanner(db.getConnection());
        t.start();
        t.join();
        assertTrue(db.isExportError());
    }

    @Test
    public void triggerAndGoScriptsKeepEveryStatementWhole() {
        // Statements ending in "!!" are kept whole with their inner semicolons, and both the ";"
        // and "!!" terminators are stripped.
        assertEquals(Arrays.asList("create table t (x int)", "create trigger a for t as begin x = 1; end", "create trigger b for t as begin x = 2; end"),
                db.getQueryCollectionFromString("create table t (x int);\ncreate trigger a for t as begin x = 1; end!!\ncreate trigger b for t as begin x = 2; end!!\n"));
        // A line holding only "go" separates statements, and a trailing "go" adds no empty
        // statement.
        assertEquals(Arrays.asList("create table a (x int)", "create table b (x int)"),
                db.getQueryCollectionFromString("create table a (x int)\ngo\ncreate table b (x int)"));
        assertEquals(Arrays.asList("create table a (x int)"), db.getQueryCollectionFromString("create table a (x int)\ngo"));
    }

    @Test
    public void upgradeFromTheWindowRunsTheFileWithTheUpdateMessages() throws Exception {
        ServerManager sm = new ServerManager();
        sm.upgradeDatabaseFile.setText(new File("etc/sql/ru.xml").getAbsolutePath());
        // The click runs on Etc's helper thread because the completion message blocks until it is
        // answered.
        assertEquals(SMNaming.dbUpdateComplete, Etc.message(() -> sm.upgradeDatabase.doClick()));
        assertTrue(export().contains("<data name=\"user_login\">root</data>"));
    }

    @Test
    public void exportFromTheWindowIntoAMissingFolderSaysSoAndFreesTheButtons() throws Exception {
        Connection c = db.getConnection();
        // The database holds only this one table when the window exports.
        c.createStatement().executeUpdate("create table gr_user (user_id int)");
        c.close();
        ServerManager sm = new ServerManager();
        sm.exportDatabaseFile.setText(new File("nofolder/export.xml").getAbsolutePath());
        assertEquals(SMNaming.fileTransferFailed, Etc.message(() -> sm.exportData.doClick()));
        // Gives the window half a second to re-enable its buttons after the failure message is
        // closed.
        Thread.sleep(500);
        assertTrue(sm.exportData.isEnabled() && sm.createDatabase.isEnabled());
    }
}
