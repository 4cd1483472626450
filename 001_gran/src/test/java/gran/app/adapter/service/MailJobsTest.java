/*
 * Runs the mail paths end to end. Setup starts the mail server, then the kernel, then points the
 * SMTP and POP3 ports and the mail switches at it through system properties. It also creates Mia
 * with an address and gives her access to a project. The tests share those static fields and the
 * mailboxes; box empties a mailbox as it reads it, so each test sees only the mail it caused.
 */
package gran.app.adapter.service;

import static org.junit.Assert.*;

import gran.app.TestKernel;
import gran.app.TestMail;
import gran.app.adapter.AdapterManager;
import gran.app.filter.FValue;
import gran.model.Subscriber;
import gran.model.Task;
import gran.model.Udf;
import gran.model.User;

import java.net.ServerSocket;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Notification mail, submit by e-mail and subscriptions through GreenMail (its own process, loopback ports). */
public class MailJobsTest {
    static Process greenMail;
    static AdapterManager am;
    static String mia, project;

    /**
     * Binds port 0 so the system picks a free port, then releases it for the mail process to bind.
     */
    static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    @BeforeClass
    public static void start() throws Exception {
        int smtp = freePort(), pop3 = freePort();
        // These accounts are the ones box logs into later: gran with secret, mia with mia.
        greenMail = TestMail.start(smtp, pop3, "gran:secret@localhost,mia:mia@localhost", "target/greenmail.log");
        TestKernel.start();
        System.setProperty("mail.smtp.port", "" + smtp);
        System.setProperty("mail.pop3.port", "" + pop3);
        System.setProperty("trackstudio.sendMail", "yes");
        System.setProperty("trackstudio.FormMailNotification", "yes");
        am = AdapterManager.getInstance();
        mia = am.getUserAdapterManager().createUser("1", "mia", "Mia", "1").getId();
        // The display name holds markup so the mail can be checked for escaping, and the address
        // routes notifications to the mia box.
        am.getUserAdapterManager().updateUser(mia, "mia", "Mia <b>x</b>", null, "mia@localhost", null, "1", "1", null, "en_US");
        project = am.getTaskAdapterManager().newTask("1", "1", "1", "Mail project").getId();
        // Gives Mia access to the project.
        am.getACLAdapterManager().addUserACL(project, mia);
    }

    @AfterClass
    public static void stop() {
        greenMail.destroy();
    }

    /** subject and first part of each mail in the box, removed */
    static List box(String user, String password) throws Exception {
        Store st = Session.getInstance(new Properties()).getStore("pop3");
        st.connect("127.0.0.1", Integer.parseInt(System.getProperty("mail.pop3.port")), user, password);
        Folder f = st.getFolder("INBOX");
        f.open(Folder.READ_WRITE);
        // The list alternates subject and first body part, two entries per mail, so its size
        // divided by two is the mail count.
        List l = new ArrayList();
        Message[] ms = f.getMessages();
        for (int i = 0; i < ms.length; i++) {
            l.add(ms[i].getSubject());
            Object c = ms[i].getContent();
            l.add(c instanceof Multipart ? ((Multipart) c).getBodyPart(0).getContent() : c);
            ms[i].setFlag(Flags.Flag.DELETED, true);
        }
        // Closing with expunge removes the mails flagged deleted, so the next call sees only newer
        // mail.
        f.close(true);
        st.close();
        return l;
    }

    static void reply(String subject, String body) throws Exception {
        Properties p = new Properties();
        p.put("mail.smtp.host", "127.0.0.1");
        p.put("mail.smtp.port", System.getProperty("mail.smtp.port"));
        MimeMessage m = new MimeMessage(Session.getInstance(p));
        m.setFrom(new InternetAddress("mia@localhost"));
        m.setRecipient(Message.RecipientType.TO, new InternetAddress("gran@localhost"));
        m.setSubject(subject);
        m.setText(body);
        Transport.send(m);
    }

    @Test
    public void notificationAndReplyByMail() throws Exception {
        String t = am.getTaskAdapterManager().newTask(project, "1", "2", "Printer jams").getId();
        String src = am.getUDFAdapterManager().getUDFSource(t, 1);
        am.getUDFAdapterManager().addUDF(src, "Model", "1", "", "", "0", "0", "1", "1"); // shown in mail
        am.getUDFAdapterManager().setUDFValue(((Udf) am.getUDFAdapterManager().listUDF(t, 1).iterator().next()).getId(), src, "<u>P1</u>", new Integer(0));
        am.getFilterAdapterManager().addNotification("1", mia, project);
        // The arguments "1" and "30" come back in the mail as 1 hh 30 mm.
        am.getMessageAdapterManager().addMessage(t, "1", "1", "2", "New roller", "1", "30", mia, "1");
        List mail = box("mia", "mia");
        assertEquals(2, mail.size());
        assertEquals("<ROOT>:Printer jams", mail.get(0));
        String html = (String) mail.get(1);
        assertTrue(html.indexOf("Closed") > 0 && html.indexOf("New roller") > 0 && html.indexOf("1&nbsp;hh&nbsp;30&nbsp;mm") > 0);
        // the user's name and the field's value as text, not markup
        assertTrue(html, html.indexOf(">Mia &lt;b&gt;x&lt;/b&gt;</option>") > 0 && html.indexOf("&lt;u&gt;P1&lt;/u&gt;") > 0);
        // the form's subject, as its script writes it for a Comment of 45 minutes
        String mask = "***DO_NOT_EDIT***";
        // The form's subject value starts with the mask, then holds the task id, Mia's id, "1", 00
        // and 00, separated by bars.
        assertTrue(html.indexOf("value='" + mask + t + "|" + mia + "|1|00|00|") > 0);
        // Three mails go to gran: a valid reply with a "Re: " prefix, one naming a task that does
        // not exist, and one without the mask.
        reply("Re: " + mask + t + "|" + mia + "|1|0|45|" + mia + "|" + mask, "Works now");
        reply(mask + "nosuchtask|" + mia + "|1|0|45|" + mia + "|" + mask, "Lost");
        reply("Hello", "not a reply");
        am.getServiceAdapterManager().process();
        // The valid reply became the task's second message.
        assertEquals(2, am.getMessageAdapterManager().getMessageList(t, mia, new FValue()).size());
        mail = box("mia", "mia");
        assertEquals(6, mail.size()); // the new message's notification, the confirmation, the failure
        assertEquals("Your message has been added.", mail.get(3));
        assertEquals("FAIL:", mail.get(4));
        // Gran's own box holds one mail after the run.
        assertEquals(1, box("gran", "secret").size() / 2);
    }

    @Test
    public void dueSubscriptionIsMailedOnce() throws Exception {
        long now = System.currentTimeMillis();
        User u = new User();
        u.setId(mia);
        Task p = new Task();
        p.setId(project);
        // The subscription's next run was one minute ago and its interval is an hour, so it is due
        // once.
        am.getFilterAdapterManager().subscribe("1", new Subscriber(null, u, null, p, new Timestamp(now - 7200000), null, new Timestamp(now - 60000), new Integer(3600)));
        am.getServiceAdapterManager().process();
        // The second run finds the next run an hour ahead and sends nothing more, which the count
        // of one mail checks.
        am.getServiceAdapterManager().process();
        List mail = box("mia", "mia");
        assertEquals(2, mail.size());
        assertEquals("<ROOT>:Mail project", mail.get(0));
        // The next run moves one interval on from the old one, not from now: now − 60,000 ms +
        // 3,600,000 ms, which is now plus 59 minutes.
        assertEquals(now - 60000 + 3600000, am.getFilterAdapterManager().getSubscribe("1", mia, project).getNextrun().getTime());
    }
}
