package gran.app.adapter.service;

import cirrus.hibernate.Session;
import cirrus.hibernate.Transaction;

import gran.app.Config;
import gran.app.I18n;
import gran.app.adapter.AdapterManager;
import gran.exception.GranException;
import gran.model.Subscriber;
import gran.tools.Logger;

import java.sql.Timestamp;
import java.util.Iterator;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

/**
 * The Daemon's work: messages submitted by e-mail (the POP3 mailbox of the mail settings) and the
 * filter subscriptions that are due.
 */
public class BaseServiceAdapter implements ServiceAdapter {
    private static Logger log = new Logger("gran.app.adapter.service.BaseServiceAdapter");

    public boolean init() {
        return true;
    }

    public String getDescription() {
        return "Base Service Adapter";
    }

    /** both parts run; the first failure is reported after them */
    public void processImpl() throws GranException {
        log.debug("process called");
        // Keeps the first failure, so a mailbox failure still lets the due subscriptions be sent.
        GranException failure = null;
        if (Config.getInstance().isFormMailNotification()) {
            try {
                readMailbox();
            } catch (Exception e) {
                failure = new GranException(e);
            }
        }
        if (Config.getInstance().isSendMail()) {
            try {
                sendSubscriptions();
            } catch (Exception e) {
                // Only the first failure is thrown; a later one is dropped.
                if (failure == null)
                    failure = new GranException(e);
            }
        }
        if (failure != null)
            throw failure;
    }

    /**
     * Hands each message of the mailbox to the POP3 adapters. A message they added, or refused with
     * a failure reply, is removed; one that is no reply of the form stays.
     */
    private void readMailbox() throws Exception {
        javax.mail.Session session = Config.getInstance().getSession();
        Store store = session.getStore();
        store.connect(session.getProperty("mail.pop3.host"), session.getProperty("mail.pop3.user"), session.getProperty("mail.pop3.password"));
        try {
            Folder inbox = store.getFolder("INBOX");
            // READ_WRITE is needed to set the DELETED flag below.
            inbox.open(Folder.READ_WRITE);
            Message[] messages = inbox.getMessages();
            log.debug("messages in the mailbox: " + messages.length);
            for (int i = 0; i < messages.length; i++) {
                boolean processed;
                try {
                    processed = AdapterManager.getInstance().getPOP3AdapterManager().process((MimeMessage) messages[i]);
                } catch (GranException e) {
                    // A message the adapters refuse with a GranException is logged and still
                    // marked for deletion, so it is not read again on every run.
                    log.assertVal(false, "mail not added: " + e.getMessage());
                    processed = true;
                }
                if (processed)
                    messages[i].setFlag(Flags.Flag.DELETED, true);
            }
            // The DELETED flags take effect only through close(true), which expunges them.
            inbox.close(true);
        } finally {
            store.close();
        }
    }

    /** Mails each due subscription through the notification adapters and moves its next run. */
    private void sendSubscriptions() throws Exception {
        // One instant for the whole pass, so every subscription is judged and rescheduled against
        // the same time.
        long now = System.currentTimeMillis();
        Session s = Config.getInstance().getSessionFactory().openSession();
        try {
            for (Iterator i = s.find("from s in class gran.model.Subscriber").iterator(); i.hasNext();) {
                Subscriber sub = (Subscriber) i.next();
                if (!isDue(sub, now))
                    continue;
                try {
                    String text = I18n.getString(sub.getUser(), "HTMLFilterNotifyAdapter.java.FMESSAGE1") + " '" + sub.getFilter().getName() + "' "
                            + I18n.getString(sub.getUser(), "HTMLFilterNotifyAdapter.java.FMESSAGE2") + " '" + sub.getTask().getName() + '\'';
                    AdapterManager.getInstance().getFilterNotifyAdapterManager().sendMsg(text, sub.getFilter().getId(), sub.getUser().getId(), sub.getTask().getId());
                } catch (Exception e) {
                    // A failed send leaves the next run unchanged, so the subscription is tried
                    // again on the next pass.
                    log.assertVal(false, "subscription " + sub.getId() + " not sent: " + e.getMessage());
                    continue;
                }
                // Each rescheduling commits on its own, so a later failure does not undo earlier
                // ones.
                Transaction tx = s.beginTransaction();
                // A null next run makes isDue false from now on, so the subscription runs once.
                sub.setNextrun(nextRun(sub, now));
                s.flush();
                tx.commit();
            }
        } finally {
            s.close();
        }
    }

    /** due: a next run that has come, within the start and stop dates */
    private static boolean isDue(Subscriber sub, long now) {
        // A subscription without a next run is never due.
        return sub.getNextrun() != null && sub.getNextrun().getTime() <= now
                && (sub.getStartdate() == null || sub.getStartdate().getTime() <= now)
                && (sub.getStopdate() == null || now <= sub.getStopdate().getTime());
    }

    /**
     * The first run after now, in steps of the interval (seconds) from the last next run; none for a
     * subscription without a positive interval, which runs once.
     */
    private static Timestamp nextRun(Subscriber sub, long now) {
        if (sub.getInterval() == null || sub.getInterval().intValue() <= 0)
            return null;
        // The 1000L makes this a long multiplication, so a large interval cannot overflow int.
        long step = sub.getInterval().intValue() * 1000L;
        long next = sub.getNextrun().getTime();
        // isDue guarantees now >= next. Example: next 1,000,000 ms, step 60,000, now 1,130,000:
        // 130,000/60,000 = 2, +1 = 3, so next becomes 1,180,000. The result is always after now,
        // and missed runs are skipped rather than repeated.
        next += ((now - next) / step + 1) * step;
        return new Timestamp(next);
    }
}
