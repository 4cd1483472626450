/*
 * Tests messages, mail-submitted messages, recipient lists and the zipped XML export through
 * AdapterManager. One shared user, msguser, is created once, and each test makes its own task
 * under task "1" with an ACL for that user. Mail is fed in as MimeMessage objects rather than
 * through a mail server.
 */
package gran.app.adapter;

import static org.junit.Assert.*;

import gran.app.TestKernel;
import gran.app.filter.FValue;
import gran.app.adapter.kernel.udf.UDFAdapterManager;
import gran.cache.TaskCacheManager;
import gran.model.Message;
import gran.model.Udf;
import gran.tools.formatter.DateFormatter;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.ZipFile;

import javax.activation.DataHandler;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Messages, the submit-by-mail subject, message recipients and the XML export (mail off). */
public class MessageJobsTest {
    static AdapterManager am;
    static String user;

    @BeforeClass
    public static void start() throws Exception {
        TestKernel.start();
        System.setProperty("trackstudio.uploadDir", "target/upload");
        am = AdapterManager.getInstance();
        // Later tests refer to this shared user's id, so it is created once for the class.
        user = am.getUserAdapterManager().createUser("1", "msguser", "Msg User", "2").getId();
    }

    /**
     * The ACL gives msguser a view right on each test task, so the user can act as handler and
     * recipient.
     */
    static String task(String name) throws Exception {
        String id = am.getTaskAdapterManager().newTask("1", "1", "2", name).getId();
        am.getACLAdapterManager().addUserACL(id, user);
        return id;
    }

    @Test
    public void addMessageStepsTheTaskAndListsIt() throws Exception {
        String t = task("Message job");
        // The hour and minute arguments "1" and "30" come back as 1.5 hours. In the cache they
        // show as "1 hh 30 mm".
        am.getMessageAdapterManager().addMessage(t, "1", "1", "2", "done", "1", "30", user, "2");
        HashMap h = TaskCacheManager.getInstance().find(t).getHash();
        assertEquals("Closed", h.get("status_name"));
        assertEquals("Rejected", h.get("resolution_name"));
        assertEquals("1 hh 30 mm", h.get("task_abudget_fmt_txt"));
        FValue fv = new FValue();
        Message m = (Message) am.getMessageAdapterManager().getMessageList(t, "1", fv).iterator().next();
        assertEquals(new Double(1.5), m.getHrs());
        assertEquals("Msg User", m.getHandler().getName());
        assertEquals("Administrator", m.getPruser().getUser().getName());
        // With the message filter set to "comment", the step added above is not listed.
        fv.put(FValue.USE, FValue.MESSAGEFILTER);
        fv.put(FValue.MESSAGEFILTER, "comment");
        assertEquals(0, am.getMessageAdapterManager().getMessageList(t, "1", fv).size());
        // a user without the view right on Close sees no message
        assertEquals(0, am.getMessageAdapterManager().getMessageList(t, user, new FValue()).size());
    }

    /** a mail from root's address, with the file as attachment a.bin if there is one */
    static MimeMessage mail(String subject, String body, byte[] file) throws Exception {
        // A Session with empty properties is enough to build the message, since nothing is sent.
        MimeMessage m = new MimeMessage(javax.mail.Session.getInstance(new java.util.Properties()));
        m.setFrom(new InternetAddress("root@localhost"));
        m.setSubject(subject);
        if (file == null)
            m.setText(body);
        else {
            MimeMultipart mp = new MimeMultipart();
            MimeBodyPart p = new MimeBodyPart();
            p.setText(body);
            mp.addBodyPart(p);
            p = new MimeBodyPart();
            p.setDataHandler(new DataHandler(new ByteArrayDataSource(file, "application/octet-stream")));
            p.setFileName("a.bin");
            mp.addBodyPart(p);
            m.setContent(mp);
        }
        // saveChanges writes the headers. The copy constructor then rebuilds the message from its
        // serialized bytes, so processing works on a parsed message.
        m.saveChanges();
        return new MimeMessage(m);
    }

    @Test
    public void replySubjectCarriesTheStep() throws Exception {
        String t = task("Subject rules");
        String mask = "***DO_NOT_EDIT***";
        // A subject without the masked form is not processed, so process returns false.
        assertFalse(am.getPOP3AdapterManager().process(mail("Re: hello", "no form", null)));
        // no handler offered: the resolution keeps its place; the attachment is saved byte for byte
        byte[] bin = {0, (byte) 0xff, 13, 10, 'x'};
        // The fields between the masks start with the task id. The hours "2" and minutes "15" give
        // 2.25, and the empty field gives no handler.
        assertTrue(am.getPOP3AdapterManager().process(mail("Re: " + mask + t + "|1|2|2|15||1|" + mask, "by mail", bin)));
        // The bytes include 0, 0xff and CR LF, so any text conversion of the attachment would
        // change them.
        assertArrayEquals(bin, Files.readAllBytes(Paths.get("target/upload/" + t + "/a.bin")));
        Message m = (Message) am.getMessageAdapterManager().getMessageList(t, "1", new FValue()).iterator().next();
        assertEquals("by mail", m.getDescription().trim());
        assertEquals(new Double(2.25), m.getHrs());
        assertNull(m.getHandler());
        assertEquals("Fixed", m.getResolution().getName());
        // fail raises AssertionError, which the catch (Exception) here cannot catch, so a wrongly
        // accepted mail still fails the test.
        try {
            am.getPOP3AdapterManager().process(mail(mask + "nosuchtask|1|1|0|0|1|" + mask, "lost", null));
            fail("message on a missing task added");
        } catch (Exception e) {
        }
        try { // root's mail naming another user in the note
            am.getPOP3AdapterManager().process(mail(mask + t + "|" + user + "|1|0|0||1|" + mask, "not mine", null));
            fail("message added as a user who did not send it");
        } catch (Exception e) {
        }
    }

    @Test
    public void recipientsByMailRights() throws Exception {
        String t = task("Recipients");
        // With a null second argument, both root and msguser are listed. With "1", only root is
        // listed.
        Collection all = am.getStepAdapterManager().getAllowedMsgRecepient(t, null);
        assertTrue(all.contains("1") && all.contains(user));
        assertEquals("[1]", am.getStepAdapterManager().getAllowedMsgRecepient(t, "1").toString());
        // After this grant, msguser is still left out, until the message below makes msguser the
        // handler.
        am.getWorkflowAdapterManager().grantMail("MAIL_HANDLER", "2", "1");
        assertFalse(am.getStepAdapterManager().getAllowedMsgRecepient(t, "1").contains(user));
        am.getMessageAdapterManager().addMessage(t, "1", "1", "1", "yours", "", "", user, ""); // no resolution chosen
        assertTrue(am.getStepAdapterManager().getAllowedMsgRecepient(t, "1").contains(user));
    }

    @Test
    public void exportWritesTheSubtreeAsZippedXml() throws Exception {
        String t = task("Export root");
        // The "<" in the name and the "&" in the message must survive XML escaping and the parse
        // back.
        String sub = am.getTaskAdapterManager().newTask(t, "1", "2", "Export <child>").getId();
        am.getMessageAdapterManager().addMessage(sub, "1", "1", "1", "a & b", "0", "20", null, null);
        // a date field, exported in the exporting user's zone and locale
        am.getUserAdapterManager().updateUser(user, "msguser", "Msg User", "", "", "", "2", "1", "Asia/Tokyo", "en_US");
        UDFAdapterManager u = am.getUDFAdapterManager();
        String src = u.getUDFSource(sub, 1);
        // The date value "86400000" is milliseconds since the epoch, one day later. It is expected
        // formatted in msguser's Tokyo zone and en_US locale.
        u.addUDF(src, "Due", "1", "", "", "0", "2", "1", "0");
        String due = ((Udf) u.listUDF(sub, 1).iterator().next()).getId();
        u.setUDFValue(due, src, "86400000", new Integer(2));
        for (int i = 0; i < 2; i++) // the second one lists the first zip among the files
            am.getExportAdapterManager().export(t, user);
        // Zip.compress names the single entry after the file, so export.zip holds export.xml.
        ZipFile z = new ZipFile("target/upload/" + t + "/export.zip");
        byte[] xml = z.getInputStream(z.getEntry("export.xml")).readAllBytes();
        z.close();
        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        assertEquals("Export <child>", d.getElementsByTagName("name").item(0).getTextContent());
        assertEquals("a & b", d.getElementsByTagName("description").item(0).getTextContent());
        assertEquals("0 hh 20 mm", d.getElementsByTagName("time").item(0).getTextContent());
        assertEquals("export.zip", d.getElementsByTagName("file").item(0).getTextContent().trim());
        assertEquals(t, d.getElementsByTagName("id").item(1).getTextContent());
        assertEquals(new DateFormatter("Asia/Tokyo", "en_US").parse(new Timestamp(86400000)),
                ((Element) d.getElementsByTagName("udf").item(0)).getAttribute("value"));
    }
}
