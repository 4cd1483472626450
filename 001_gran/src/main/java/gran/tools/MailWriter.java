/*
 * Sends MIME mail through a JavaMail Session that is given or built at construction. Every send
 * overload fills in defaults and ends in the eleven-argument send. That send makes the text the
 * first body part, adds each file as a further part, and sets the subject, sender, recipients and
 * transfer-encoding headers. When the session holds an SMTP user and password, initTransport opens
 * an authenticated Transport that send reuses, reconnecting it when closed. Otherwise the static
 * Transport.send does the work. Failures while sending surface as GranException.
 */
package gran.tools;

import gran.exception.GranException;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class MailWriter implements Serializable {
    private static Logger log = new Logger("gran.tools.MailWriter");
    Session session;
    Transport transport;
    String defaultCharSet;
    String defaultEncoding;
    String defaultContentType;

    public Session getSession() {
        return session;
    }

    /**
     * The priority becomes the X-Priority header as plain digits; the ten-argument overload passes
     * 3.
     */
    public void send(Address from, Address[] to, Address[] cc, Address[] bcc,
                     String subject, String text, File[] attacheds, String charset_name,
                     String encoding_name, String type, int priority) throws GranException {
        try {
            log.debug("send called");
            // create message
            MimeMessage message = new MimeMessage(session);
            message.setHeader("X-Priority", String.valueOf(priority));
            MimeMultipart mp = new MimeMultipart();
            MimeBodyPart mbp1 = new MimeBodyPart();
            // With the defaults, this content type reads text/html; charset=US-ASCII.
            mbp1.setContent(text, new StringBuffer(type).append("; charset=").append(charset_name).toString());
            mbp1.setHeader("Content-Transfer-Encoding", encoding_name);
            // A null or empty array leaves that recipient type unset; TO and CC below follow the
            // same rule.
            if (bcc != null && bcc.length > 0)
                message.setRecipients(Message.RecipientType.BCC, bcc);

            mp.addBodyPart(mbp1);
            if (attacheds != null && attacheds.length > 0)
                for (int i = 0; i < attacheds.length; i++) {
                    MimeBodyPart mbp2 = new MimeBodyPart();
                    // Each file is read from its path and attached under its bare file name.
                    FileDataSource fds = new FileDataSource(attacheds[i]
                            .getPath());
                    mbp2.setDataHandler(new DataHandler(fds));
                    mbp2.setFileName(fds.getName());
                    mp.addBodyPart(mbp2);
                }

            if (from != null)
                message.setFrom(from);
            // The subject is written as a B (base64) encoded word in charset_name, so non-ASCII
            // subjects survive in the header.
            message.setSubject(MimeUtility.encodeText(subject, charset_name, "B"));
            message.setSentDate(new Date());
            message.setContent(mp);
            if (to != null && to.length > 0)
                message.setRecipients(Message.RecipientType.TO, to);
            if (cc != null && cc.length > 0)
                message.setRecipients(Message.RecipientType.CC, cc);

            message.setHeader("Content-Transfer-Encoding", encoding_name);

            // send message
            if (transport!=null) {
                // the transport is closed after each send, so a later send connects it again
                if (!transport.isConnected())
                    transport.connect(session.getProperty("mail.smtp.host"), session.getProperty("mail.smtp.user"), session.getProperty("mail.smtp.password"));
				// saveChanges fills in the headers before sendMessage, which does not do this
				// itself, unlike the static Transport.send.
				message.saveChanges();
                try {
                    // getAllRecipients gathers TO, CC and BCC into one delivery list.
                    transport.sendMessage(message, message.getAllRecipients());
                } finally {
                    transport.close();
                }
			} else {
				 // Without a stored transport, the static call opens and closes its own connection
				 // from the session properties.
				 Transport.send(message);
			}
        } catch (Exception e) {
            // Connection, address and attachment errors all end up here with the same message.
            throw new GranException(e, "Cant send email. Possible some address incorrect");
        }
    }

    public void send(Address sender, Address[] to, Address[] cc, Address[] bcc,
                     String subject, String text, File[] attacheds, String charset_name,
                     String encoding_name, String type) throws GranException {
        send(sender, to, cc, bcc, subject, text, attacheds, charset_name,
                encoding_name, type, 3);
    }

    public void send(Address sender, Address[] to, Address[] cc, Address[] bcc,
                     String subject, String text, File[] attacheds)
            throws GranException {
        send(sender, to, cc, bcc, subject, text, attacheds, getDefaultCharSet(),
                getDefaultEncoding(), getDefaultContentType());
    }

    public void send(Address sender, Address[] to, Address[] cc, Address[] bcc,
                     String subject, String text) throws GranException {
        send(sender, to, cc, bcc, subject, text, null, getDefaultCharSet(),
                getDefaultEncoding(), getDefaultContentType());
    }

    public void send(Address sender, Address[] to, String subject, String text)
            throws GranException {
        send(sender, to, null, null, subject, text, null, getDefaultCharSet(),
                getDefaultEncoding(), getDefaultContentType());
    }

    public void send(Address[] to, String subject, String text) throws GranException {
        // getDefaultFrom may return null, and then no From is set on the message.
        send(getDefaultFrom(), to, null, null, subject, text, null, getDefaultCharSet(),
                getDefaultEncoding(), getDefaultContentType());
    }

    public void send(Address[] to, Address[] cc, String subject, String text) throws GranException {
        send(getDefaultFrom(), to, cc, null, subject, text, null, getDefaultCharSet(),
                getDefaultEncoding(), getDefaultContentType());
    }

    /**
     * Reads mail.from from the session. A null or empty value gives null, and a malformed address
     * gives a GranException.
     */
    public InternetAddress getDefaultFrom() throws GranException {
        String from = session.getProperty("mail.from");
        try {
            return (from != null && from.length() > 0)?new InternetAddress(from):null;
        } catch (Exception ex) {
            throw new GranException(ex);
        }
    }

    private final void initTransport() {
        try {
            String user = session.getProperty("mail.smtp.user");
            String password = session.getProperty("mail.smtp.password");
            // A persistent transport is kept only when a non-empty user and some password are
            // configured; otherwise every send uses Transport.send.
            if (user==null || user.equals("") || password==null) {
				transport = null;
			} else {
				transport = session.getTransport(session.getProperty("mail.transport.protocol"));
				transport.connect(session.getProperty("mail.smtp.host"), user, password);
			}
        } catch (Exception ex) {
            // A failed getTransport or connect is only logged. If the transport object was created
            // but not connected, send connects it later.
            log.debug(ex);
        }
    }

    public static void main(String[] args) {
        // Sends one test message through the protocol-and-host constructor, using the first two
        // arguments as subject and body and addressing it by BCC only.
        try {
            String subject = args[0];
            String body = args[1];
            Address[] to = {new InternetAddress("test.user@mail-one.example",
                    "Test User")};
            Address[] bcc = {new InternetAddress("test.user@mail-two.example",
                    "Test User")};
            InternetAddress sender = new InternetAddress("test.user@mail-one.example",
                    "Sender");
            MailWriter mw = new MailWriter("smtp", "smtp.mail-two.example");
            mw.send(null, null, null, bcc, subject, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDefaultContentType() {
        return defaultContentType;
    }

    public void setDefaultContentType(String defaultContentType) {
        this.defaultContentType = defaultContentType;
    }

    public String getDefaultEncoding() {
        return defaultEncoding;
    }

    public void setDefaultEncoding(String defaultEncoding) {
        this.defaultEncoding = defaultEncoding;
    }

    public String getDefaultCharSet() {
        return defaultCharSet;
    }

    public void setDefaultCharSet(String defaultCharSet) {
        this.defaultCharSet = defaultCharSet;
    }

    private final void initFields(){
        session = null;
		transport = null;
        // These are the defaults used by the shorter send overloads until a setter or the
        // five-argument constructor changes them.
        defaultCharSet = new String("US-ASCII");
        defaultEncoding = new String("7bit");
        defaultContentType = new String("text/html");
    }
    public MailWriter(Session session) {
        initFields();
        // session must be set before initTransport, because initTransport reads its properties.
        this.session = session;
		initTransport();
    }

    public MailWriter(Properties properties) {
        initFields();
        this.session = Session.getInstance(properties, null);
		initTransport();
    }

    public MailWriter(String protocol, String host) {
        initFields();
        // These properties hold no SMTP user, so initTransport leaves transport null and every
        // send goes through Transport.send.
        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", protocol);
        props.setProperty("mail.host", host);
        this.session = Session.getInstance(props, null);
		initTransport();
    }

    public MailWriter(String protocol, String host, String charset,
                      String encoding, String contentType) {
        initFields();
        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", protocol);
        props.setProperty("mail.host", host);
        this.session = Session.getInstance(props, null);
        this.setDefaultCharSet(charset);
        this.setDefaultEncoding(encoding);
        this.setDefaultContentType(contentType);
		initTransport();
    }
}
