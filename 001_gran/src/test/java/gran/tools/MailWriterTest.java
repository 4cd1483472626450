package gran.tools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.net.Socket;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Session;
import javax.mail.Store;

import org.junit.Test;

public class MailWriterTest {
    /** The command line mails the host it names; a JVM hosts file points that name at GreenMail on this machine. */
    @Test
    public void mainSendsItsTestMail() throws Exception {
        File hosts = new File("target/mailwriter.hosts");
        FileWriter w = new FileWriter(hosts);
        w.write("127.0.0.1 smtp.mail-two.example\n");
        w.close();
        String java = System.getProperty("java.home") + "/bin/java";
        Process greenMail = new ProcessBuilder(java, "-Dgreenmail.smtp.hostname=127.0.0.1", "-Dgreenmail.smtp.port=25",
                "-Dgreenmail.pop3.hostname=127.0.0.1", "-Dgreenmail.pop3.port=2111",
                "-Dgreenmail.users=test.user:pw@mail-two.example", "-jar", System.getProperty("greenmail.jar"))
                .redirectErrorStream(true).redirectOutput(new File("target/greenmail-25.log")).start();
        try {
            for (int i = 0; i < 300; i++) {
                try {
                    new Socket("127.0.0.1", 2111).close();
                    break;
                } catch (Exception e) {
                    Thread.sleep(100);
                }
            }
            Process p = new ProcessBuilder(java, "-Djdk.net.hosts.file=" + hosts.getAbsolutePath(), "-cp",
                    System.getProperty("java.class.path"), "gran.tools.MailWriter", "Test subject", "<b>Hello</b>")
                    .inheritIO().start();
            assertEquals(0, p.waitFor());
            Store store = Session.getInstance(new Properties()).getStore("pop3");
            store.connect("127.0.0.1", 2111, "test.user", "pw");
            Folder inbox = store.getFolder("INBOX");
            inbox.open(Folder.READ_ONLY);
            assertEquals(1, inbox.getMessageCount());
            assertEquals("Test subject", inbox.getMessage(1).getSubject());
            store.close();
        } finally {
            greenMail.destroy();
        }
    }
}
