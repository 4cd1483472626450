package gran.sman;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * The Server Manager's console log: lines go to the console text area of the main window (what
 * File > Save Output As... saves). Without a console the lines go to standard output.
 */
public class Logger {
    private JTextComponent console;
    private Server server;
    private String prefix = "";

    public Logger(JTextComponent console, Server server) {
        this.console = console;
        this.server = server;
    }

    /**
     * Synchronized so text from concurrent callers is not interleaved in the document.
     */
    public synchronized void print(String s) {
        if (console == null) {
            System.out.print(s);
            return;
        }
        try {
            Document doc = console.getDocument();
            doc.insertString(doc.getLength(), s, null);
            // Moving the caret to the end scrolls the area to the last line.
            console.setCaretPosition(doc.getLength());
        } catch (BadLocationException e) {
            // A failed insert still reaches standard output, so no line is lost.
            System.out.print(s);
        }
    }

    public void println(String s) {
        // The prefix goes on every line printed until setPrefix changes it.
        print(prefix + s + "\n");
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Debug lines reach the console only when the manager runs with -Ddebug=yes.
     */
    public void debug(String s) {
        if (ServerManager.isDebug()) {
            println(s);
        }
    }

    /**
     * Trace output on standard output; it needs no Logger, since the settings are read before the
     * console exists.
     */
    public static void consoleDebug(String s) {
        if (ServerManager.isDebug()) {
            System.out.println(s);
        }
    }

    /**
     * Writes the settings about to be saved.
     */
    public void saveLog() {
        // Needs the Server given at construction. The values are read at the time of the call.
        println(SMNaming.saveLogPrefix);
        println(SMNaming.saveLogSiteUrl + server.getSiteUrl() + SMNaming.applicationLabel);
        println(SMNaming.saveLogUploadDir + server.getUploadDirectory());
        println(SMNaming.saveLogDebug + server.isUseDebug());
        println(SMNaming.saveLogSendMail + server.isUseNotification());
        println(SMNaming.saveLogFormMailNotification + server.isUseSubmitByEmail());
        println(SMNaming.saveEnc + server.getEncoding());
        println(SMNaming.saveLogJettyPort + server.getServerPort());
        println(SMNaming.saveLogDbUrl + server.getDatabaseUrl());
        println(SMNaming.saveLogDbDriver + server.getDatabaseDriver());
        println(SMNaming.saveLogDbUser + server.getDatabaseLogin());
        println(SMNaming.saveLogDbPasswd + server.getDatabasePassword());
        println(SMNaming.saveLogSmtpHost + server.getSmtpHost());
        println(SMNaming.saveLogMailFrom + server.getMailFrom());
        println(SMNaming.saveLogSmtpProt + server.getTransportProtocol());
        println(SMNaming.saveLogSmtpLogin + server.getSmtpLogin());
        println(SMNaming.saveLogSmtpPasswd + server.getSmtpPassword());
        println(SMNaming.saveLogStoreHost + server.getStoreHost());
        println(SMNaming.saveLogStoreProt + server.getStoreProtocol());
        println(SMNaming.saveLogStoreUser + server.getStoreLogin());
        println(SMNaming.saveLogStorePasswd + server.getStorePassword());
    }
}
