package gran.app.filter;

import gran.app.adapter.AdapterManager;
import gran.exception.GranException;
import gran.model.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * The messages of a task that a user may view, through a filter: when MESSAGEFILTER is in the
 * filter's USE list with a non-empty value, a message passes if its type's name contains that
 * text (a leading "_": starts with it), ignoring case.
 */
public class MessageList {
    private String taskId;
    private String userId;

    public MessageList(String taskId, String userId) {
        this.taskId = taskId;
        this.userId = userId;
    }

    public Collection getMessageList(FValue fv) throws GranException {
        Collection ret = new ArrayList();
        // Lists only the messages of the task for this user; the filter then narrows them.
        Collection all = AdapterManager.getInstance().getStepAdapterManager().listMessages(taskId, userId);
        for (Iterator i = all.iterator(); i.hasNext(); ) {
            Message m = (Message) i.next();
            if (pass(m, fv))
                ret.add(m);
        }
        return ret;
    }

    public boolean pass(Message message, FValue fv) {
        String crit = fv.get(FValue.MESSAGEFILTER);
        // A blank criterion, a bare "_" or a field missing from USE lets every message pass.
        if (crit == null || crit.length() == 0 || crit.equals("_") || !fv.hasListValue(FValue.USE, FValue.MESSAGEFILTER))
            return true;
        // A message without a type or type name is matched as "", so it fails any non-empty
        // criterion.
        return TaskList.matchText(message.getMstatus() != null && message.getMstatus().getName() != null ? message.getMstatus().getName() : "", crit);
    }
}
