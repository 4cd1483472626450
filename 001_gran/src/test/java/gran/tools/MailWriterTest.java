package gran.tools;

import static org.junit.Assert.assertEquals;

import gran.app.TestMail;

import java.io.File;
import java.io.FileWriter;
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
        Process greenMail = TestMail.start(25, 2111, "test.user:pw@mail-two.example", "target/greenmail-25.log");
        try {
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
