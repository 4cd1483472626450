/*
 * Tests connections to the SMTP and store servers. checkSmtpHost and checkStoreHost log the
 * settings and build a JavaMail session from the mail property file, with the tested host and
 * protocol replacing the file's values. They then get a Transport or Store for check, which
 * connects, closes and returns OK_RESULT or a failure text. Every path logs through
 * ServerManager.log, so the console log must exist.
 */
package gran.sman;

import java.io.FileInputStream;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Service;
import javax.mail.Session;

/**
 * Connection tests of the mail servers, with JavaMail and the settings of the mail property file
 * (as the server reads them), the tested fields taking the place of the file's values.
 */
public class MailManager {
    public static String OK_RESULT = SMNaming.mailConnOkResult;

    /**
     * Relative path, resolved against the working directory.
     */
    private static final String MAIL_PROPERTIES = "./etc/trackstudio.mail.properties";

    private static Session getSession(String hostKey, String host, String protocolKey,
            String protocol) {
        Properties props = new Properties();
        try {
            // A missing or unreadable file is only logged in debug mode, and the session then
            // holds just the two given keys.
            FileInputStream in = new FileInputStream(MAIL_PROPERTIES);
            props.load(in);
            in.close();
        } catch (Exception e) {
            ServerManager.log.debug("" + e);
        }
        // Put after loading so the tested fields override the file's values.
        props.put(hostKey, host);
        props.put(protocolKey, protocol);
        return Session.getInstance(props, null);
    }

    /**
     * Connects and closes; a login is used only when one is given.
     */
    private static String check(Service service, String host, String login, String password,
            String authFailed, String cantConnect) {
        try {
            // An empty login connects with the session's settings alone. The login must not be
            // null.
            if (login.equals("")) {
                service.connect();
            } else {
                service.connect(host, login, password);
            }
            // Closed right after connecting: only reachability and login are tested.
            service.close();
            ServerManager.log.println(OK_RESULT);
            return OK_RESULT;
        } catch (AuthenticationFailedException e) {
            ServerManager.log.println(authFailed + ": " + e.getMessage());
            // An authentication failure returns the plain text, while other errors add the
            // exception message.
            return authFailed;
        } catch (Exception e) {
            if (ServerManager.isDebug())
                e.printStackTrace();
            ServerManager.log.println(cantConnect + ": " + e);
            return cantConnect + ": " + e.getMessage();
        }
    }

    public static String checkSmtpHost(String host, String transportProtocol, String login,
            String password) {
        ServerManager.log.println(SMNaming.smtpConnLogPrefix);
        ServerManager.log.println(SMNaming.smtpConnPropentiesTitle + " mail.smtp.host=" + host
                + " mail.transport.protocol=" + transportProtocol);
        ServerManager.log.println(login.equals("") ? SMNaming.smtpAuthDisabled
                : SMNaming.smtpAuthEnabled);
        try {
            Session session = getSession("mail.smtp.host", host, "mail.transport.protocol",
                    transportProtocol);
            if (!login.equals("")) {
                // Setting mail.smtp.auth on the session's properties before getTransport makes the
                // transport log in.
                session.getProperties().put("mail.smtp.auth", "true");
            }
            return check(session.getTransport(transportProtocol), host, login, password,
                    SMNaming.smtpAuthFailed, SMNaming.canNtGetSmtpConn);
        } catch (Exception e) {
            ServerManager.log.println(SMNaming.canNtGetSmtpConn + ": " + e);
            return SMNaming.canNtGetSmtpConn + ": " + e.getMessage();
        }
    }

    public static String checkStoreHost(String host, String storeProtocol, String login,
            String password) {
        ServerManager.log.println(SMNaming.storeConnLogPrefix);
        ServerManager.log.println(SMNaming.storeConnPropentiesTitle + " mail.pop3.host=" + host
                + " mail.store.protocol=" + storeProtocol);
        try {
            // The host is stored under mail.pop3.host whatever store protocol is given.
            Session session = getSession("mail.pop3.host", host, "mail.store.protocol",
                    storeProtocol);
            return check(session.getStore(storeProtocol), host, login, password,
                    SMNaming.storeAuthFailed, SMNaming.canNtGetStoreConn);
        } catch (Exception e) {
            ServerManager.log.println(SMNaming.canNtGetStoreConn + ": " + e);
            return SMNaming.canNtGetStoreConn + ": " + e.getMessage();
        }
    }
}
