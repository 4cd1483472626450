/*
 * Runs an export away from the calling thread. run asks Database.exportData for a DOM document and
 * serializes it as indented UTF-8 XML into a string. On any exception it sets the error flag and
 * logs the message instead of storing a result. Callers start the thread, poll currentTable while
 * it runs, and read isExportError and getResult after it ends.
 */
package gran.sman;

import java.io.StringWriter;
import java.sql.Connection;

import javax.swing.JLabel;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

/**
 * Export thread: reads every table through Database.exportData and keeps the XML text; the label
 * holds the table being read.
 */
public class scanTable extends Thread {
    private Database db;
    private Connection conn;
    private JLabel tableLabel = new JLabel("");
    private boolean exportError = false;
    /**
     * The result is set only on success, so after a failure getResult returns this empty string
     * rather than null.
     */
    private String result = "";

    scanTable(Database db, Connection conn) {
        this.db = db;
        this.conn = conn;
    }

    public void run() {
        try {
            Document doc = db.exportData(conn, tableLabel);
            StringWriter writer = new StringWriter();
            // The third OutputFormat argument turns on indenting, which the tests' expected XML
            // relies on.
            new XMLSerializer(writer, new OutputFormat(doc, "UTF-8", true)).serialize(doc);
            result = writer.toString();
        } catch (Exception e) {
            if (ServerManager.isDebug())
                e.printStackTrace();
            exportError = true;
            ServerManager.log.println(SMNaming.queriesExecFailedMess + e);
        }
    }

    public String currentTable() {
        return tableLabel.getText();
    }

    public boolean isExportError() {
        return exportError;
    }

    public Object getResult() {
        return result;
    }
}
