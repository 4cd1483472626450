/*
 * Tests MailWriter against GreenMail, which TestMail.start runs as a separate process with SMTP
 * and POP3 ports and login:password@domain accounts. One test runs MailWriter's main in a child
 * JVM. The other sends through an instance built from SMTP properties. Each test then reads a POP3
 * inbox to check delivery, and each destroys the GreenMail process in finally.
 */
package gran.tools;

import static org.junit.Assert.assertEquals;

import gran.app.TestMail;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;

import org.junit.Test;

public class MailWriterTest {
    /** The command line mails the host it names; a JVM hosts file points that name at GreenMail on this machine. */
    @Test
    public void mainSendsItsTestMail() throws Exception {
        // The hosts file points the SMTP host name at loopback, and the child JVM reads it through
        // jdk.net.hosts.file. The target directory must already exist.
        File hosts = new File("target/mailwriter.hosts");
        FileWriter w = new FileWriter(hosts);
        w.write("127.0.0.1 smtp.mail-two.example\n");
        w.close();
        String java = System.getProperty("java.home") + "/bin/java";
        // The account test.user with password pw is the one the POP3 check logs into.
        Process greenMail = TestMail.start(25, 2111, "test.user:pw@mail-two.example", "target/greenmail-25.log");
        try {
            // The child JVM uses this JVM's class path, and inheritIO shows its output. Exit code
            // 0 means main sent without error.
            Process p = new ProcessBuilder(java, "-Djdk.net.hosts.file=" + hosts.getAbsolutePath(), "-cp",
                    System.getProperty("java.class.path"), "gran.tools.MailWriter", "Test subject", "<b>Hello</b>")
                    .inheritIO().start();
            assertEquals(0, p.waitFor());
            Store store = Session.getInstance(new Properties()).getStore("pop3");
            store.connect("127.0.0.1", 2111, "test.user", "pw");
            Folder inbox = store.getFolder("INBOX");
            inbox.open(Folder.READ_ONLY);
            // Exactly one message: the one main sends with the given subject.
            assertEquals(1, inbox.getMessageCount());
            assertEquals("Test subject", inbox.getMessage(1).getSubject());
            store.close();
        } finally {
            greenMail.destroy();
        }
    }

    /** with SMTP credentials one writer sends twice; the to/cc overload puts its copies in Cc */
    @Test
    public void sendsTwiceWithCredentialsAndCc() throws Exception {
        // Two ephemeral ports are reserved and released so GreenMail can bind them.
        ServerSocket a = new ServerSocket(0), b = new ServerSocket(0);
        int smtp = a.getLocalPort(), pop3 = b.getLocalPort();
        a.close();
        b.close();
        // Two accounts separated by a comma: ann sends, and bob receives the Cc copies.
        Process greenMail = TestMail.start(smtp, pop3, "ann:a@localhost,bob:b@localhost", "target/greenmail-writer.log");
        try {
            Properties p = new Properties();
            p.setProperty("mail.transport.protocol", "smtp");
            p.setProperty("mail.smtp.host", "127.0.0.1");
            p.setProperty("mail.smtp.port", "" + smtp);
            p.setProperty("mail.smtp.user", "ann");
            p.setProperty("mail.smtp.password", "a");
            p.setProperty("mail.from", "ann@localhost");
            MailWriter mw = new MailWriter(p);
            // Sends the same writer twice, to ann with bob in Cc, so bob's inbox must hold 2
            // messages.
            for (int i = 1; i <= 2; i++)
                mw.send(new Address[]{new InternetAddress("ann@localhost")}, new Address[]{new InternetAddress("bob@localhost")}, "Note " + i, "x");
            Store store = Session.getInstance(new Properties()).getStore("pop3");
            store.connect("127.0.0.1", pop3, "bob", "b");
            Folder inbox = store.getFolder("INBOX");
            inbox.open(Folder.READ_ONLY);
            assertEquals(2, inbox.getMessageCount());
            // The Cc header of the first message must list only bob.
            assertEquals("bob@localhost", InternetAddress.toString(inbox.getMessage(1).getRecipients(Message.RecipientType.CC)));
            store.close();
        } finally {
            greenMail.destroy();
        }
    }
}
