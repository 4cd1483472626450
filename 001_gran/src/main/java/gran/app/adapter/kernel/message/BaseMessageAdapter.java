package gran.app.adapter.kernel.message;

import cirrus.hibernate.Session;
import cirrus.hibernate.Transaction;
import cirrus.hibernate.id.UUIDHexGenerator;

import gran.app.Config;
import gran.app.adapter.AdapterManager;
import gran.app.adapter.kernel.filter.FilterAdapterManager;
import gran.app.adapter.kernel.step.StepAdapterManager;
import gran.app.filter.FValue;
import gran.app.filter.MessageList;
import gran.cache.TaskCacheManager;
import gran.exception.GranException;
import gran.model.Message;
import gran.model.Mstatus;
import gran.model.Pruser;
import gran.model.Resolution;
import gran.model.Task;
import gran.model.User;
import gran.tools.Logger;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

/**
 * Messages of a task: a message is a workflow step of its message type, written by the user's row
 * of the task (Pruser), with the hours spent, the new handler and the resolution.
 */
public class BaseMessageAdapter implements MessageAdapter {
    private static Logger log = new Logger("gran.app.adapter.kernel.message.BaseMessageAdapter");

    public boolean init() {
        return true;
    }

    public String getDescription() {
        return "Base Message Kernel Adapter";
    }

    /**
     * The previous adapter's list is not read. This adapter builds the list afresh from the
     * filter.
     */
    public Collection getMessageListImpl(String taskId, String userId, FValue filter, Collection messages) throws GranException {
        log.debug("getMessageList called");
        return new MessageList(taskId, userId).getMessageList(filter);
    }

    /**
     * Saves the message, runs the step, refreshes the task and its parents in the cache and, when
     * mail is on, notifies the users the message type mails to.
     */
    public void addMessageImpl(String taskId, String userId, String workflowId, String mstatusId, String text,
            String hours, String minutes, String handlerId, String resolutionId) throws GranException {
        log.debug("addMessage called task=" + taskId + " user=" + userId + " workflow=" + workflowId + " mstatus=" + mstatusId);
        // Made before the transaction, so the notifications sent after commit can name the
        // message.
        String id = (String) new UUIDHexGenerator().generate(null, null);
        // For example, hours "1" and minutes "30" give 1.5. Minutes are not capped at 60, so "90"
        // adds 1.5 hours on its own.
        double hrs = number(hours) + number(minutes) / 60;
        // the user's row of the task: the one that holds the user's filter there, made if missing
        FilterAdapterManager fam = AdapterManager.getInstance().getFilterAdapterManager();
        String pruserId = fam.setFilter(taskId, userId, fam.getFilter(taskId, userId));
        try {
            Session session = Config.getInstance().getSessionFactory().openSession();
            Transaction tx = session.beginTransaction();
            try {
                Message m = new Message();
                m.setId(id);
                m.setDescription(text);
                m.setTime(new Timestamp(System.currentTimeMillis()));
                m.setHrs(new Double(hrs));
                m.setPruser((Pruser) session.load(Pruser.class, pruserId));
                m.setMstatus((Mstatus) session.load(Mstatus.class, mstatusId));
                // An empty or null id leaves the handler, or the resolution, unset.
                if (handlerId != null && handlerId.length() > 0)
                    m.setHandler((User) session.load(User.class, handlerId));
                if (resolutionId != null && resolutionId.length() > 0)
                    m.setResolution((Resolution) session.load(Resolution.class, resolutionId));
                session.save(m);
                // the hours are the task's spent time
                Task task = (Task) session.load(Task.class, taskId);
                // A task with no spent time yet counts as 0 before the hours are added.
                task.setAbudget(new Double((task.getAbudget() == null ? 0 : task.getAbudget().doubleValue()) + hrs));
                session.flush();
                tx.commit();
            } catch (Exception e) {
                tx.rollback();
                throw new GranException(e);
            } finally {
                session.close();
            }
        } catch (GranException e) {
            throw e;
        } catch (Exception e) {
            throw new GranException(e);
        }
        // The step, cache refresh and mail run only after a successful commit. A failure from here
        // on leaves the message saved.
        StepAdapterManager sm = AdapterManager.getInstance().getStepAdapterManager();
        sm.step(mstatusId, taskId, userId, handlerId, resolutionId);
        // Cached copies of the task and its parents are dropped, so the new spent time and step
        // are reread.
        TaskCacheManager.getInstance().invalidateTaskAndParents(taskId);
        if (Config.getInstance().isSendMail()) {
            Collection rcps = sm.getAllowedMsgRecepient(taskId, mstatusId);
            // true: the step may have closed the task, and that is news too
            for (Iterator i = rcps.iterator(); i.hasNext();)
                sm.sendNotification(id, taskId, (String) i.next(), true);
        }
    }

    /** a number of hours or minutes as typed; empty is 0 */
    private static double number(String s) throws GranException {
        // Blank input counts as 0. Text such as "1h" is not a number and raises a GranException.
        if (s == null || s.trim().length() == 0)
            return 0;
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw new GranException(e);
        }
    }
}
