/*
 * Starts GreenMail once for the class as a separate java process on two free loopback ports, which
 * are written into the copied mail properties, with the user gran and the password secret. The
 * tests then check MailManager's SMTP and POP3 checks for success, a bad password and an
 * unreachable host.
 */
package gran.sman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** SMTP and POP3 connection tests against GreenMail on loopback ports (its own process). */
public class MailManagerTest {
    private static Process greenMail;

    private static int freePort() throws Exception {
        // Binding port 0 makes the system pick a free port, which is read and then released for
        // GreenMail to bind.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    @BeforeClass
    public static void start() throws Exception {
        Etc.fresh();
        int smtp = freePort(), pop3 = freePort();
        // The copied file must contain "port 2525" and "port 2110" exactly, or the fixed ports
        // stay in place.
        Etc.replace("etc/trackstudio.mail.properties", "port 2525", "port " + smtp);
        Etc.replace("etc/trackstudio.mail.properties", "port 2110", "port " + pop3);
        greenMail = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Dgreenmail.smtp.hostname=127.0.0.1", "-Dgreenmail.smtp.port=" + smtp,
                "-Dgreenmail.pop3.hostname=127.0.0.1", "-Dgreenmail.pop3.port=" + pop3,
                "-Dgreenmail.users=gran:secret@localhost", "-jar", System.getProperty("greenmail.jar"))
                .redirectErrorStream(true).redirectOutput(new java.io.File("greenmail.log")).start();
        // Waits up to 300 tries of 100 ms each, 30 seconds in all, for POP3 to accept a
        // connection; if it never does, the loop simply ends.
        for (int i = 0; i < 300; i++) {
            try {
                new Socket("127.0.0.1", pop3).close();
                break;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        ServerManager.log = new Logger(null, null);
    }

    @AfterClass
    public static void stop() {
        greenMail.destroy();
    }

    @Test
    public void smtpTest() {
        assertEquals(MailManager.OK_RESULT, MailManager.checkSmtpHost("127.0.0.1", "smtp", "gran", "secret"));
        // Empty login and password must also succeed against GreenMail.
        assertEquals(MailManager.OK_RESULT, MailManager.checkSmtpHost("127.0.0.1", "smtp", "", ""));
        assertTrue(MailManager.checkSmtpHost("127.0.0.2", "smtp", "gran", "secret").startsWith(SMNaming.canNtGetSmtpConn));
    }

    @Test
    public void pop3Test() {
        assertEquals(MailManager.OK_RESULT, MailManager.checkStoreHost("127.0.0.1", "pop3", "gran", "secret"));
        // A wrong password must give exactly the authentication message, while a connection
        // failure is only checked by its prefix.
        assertEquals(SMNaming.storeAuthFailed, MailManager.checkStoreHost("127.0.0.1", "pop3", "gran", "bad"));
        assertTrue(MailManager.checkStoreHost("127.0.0.2", "pop3", "gran", "secret").startsWith(SMNaming.canNtGetStoreConn));
    }
}
