/*
 * Fills a matrix of hours per user and task for the money report. getValues walks the tasks listed
 * under the task_id parameter and filtered by fv. For each task it keeps messages with positive
 * hours whose user passes testUser and the message filter, then hands the hours to setValue. The
 * target cells are that task and every other task in its chain. countTotal afterwards appends one
 * row that combines each column with the function parameter. col, fv, the list and matrix fields,
 * and setValue, putValue, getFunction and testUser are inherited from DistrScriptlet.
 */
package gran.app.report.moneyrep;

import gran.app.adapter.AdapterManager;
import gran.app.filter.FValue;
import gran.app.filter.MessageList;
import gran.app.filter.TaskList;
import gran.app.report.distribrep.DistrScriptlet;
import gran.cache.TaskCacheItem;
import gran.model.Message;
import gran.tools.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MoneyScriptlet extends DistrScriptlet
{
    private static Logger log = new Logger("MoneyScriptlet");

    public MoneyScriptlet()
    {
    }

    protected void getValues() throws Exception
    {
        TaskList taskList = new TaskList((String) getParameterValue("task_id"), (String) getParameterValue("user_id"));
        col = taskList.getTaskList2(fv, true, true, true);
        // for each task
        for (Iterator iterator = col.iterator(); iterator.hasNext();)
        {
            TaskCacheItem tci = (TaskCacheItem) iterator.next();

            // Keys are maps holding an id under key and a display label under value; task labels
            // pass through cutName.
            Map key0 = new HashMap();
            key0.put("key", tci.getTask().getId());
            key0.put("value", cutName(tci.getTask().getName()));

            // get messages for task
            Collection messages = AdapterManager.getInstance().getMessageAdapterManager().getMessageList(tci.getTask().getId(), (String) getParameterValue("user_id"), fv);
            MessageList messageList = new MessageList(tci.getTask().getId(), (String) getParameterValue("user_id"));

            // list of messages
            for (Iterator messageIterator = messages.iterator(); messageIterator.hasNext();)
            {
                Message message = (Message) messageIterator.next();
                // Hours are checked for null before the comparison because unboxing null would
                // throw.
                if (message.getHrs() != null && message.getHrs() > 0 && this.testUser(message.getPruser().getUser().getId()))
                {
                    // test filter
                    if (!fv.hasListValue(fv.USE, fv.MESSAGEFILTER) || messageList.pass(message, fv))
                    {
                        Map key1 = new HashMap();
                        key1.put("key", message.getPruser().getUser().getId());
                        key1.put("value", message.getPruser().getUser().getName());

                        if (testParent(tci)) 
                        {
                            setValue(key1, key0, message.getHrs());
                        }
                        // tasks of the chain
                        for (Iterator chainIterator = AdapterManager.getInstance().getTaskAdapterManager().getTaskChain((String) getParameterValue("task_id"), tci.getTask().getId()).iterator(); chainIterator.hasNext();)
                        {
                            TaskCacheItem subtask = (TaskCacheItem) chainIterator.next();
                            // The message's own task is skipped because it was already counted
                            // above.
                            if (tci.getTask().getId().compareTo(subtask.getTask().getId()) != 0)
                            {
                                Map key2 = new HashMap();
                                key2.put("key", subtask.getTask().getId());
                                key2.put("value", cutName(subtask.getTask().getName()));
                                if (testParent(subtask)) 
                                {
                                    setValue(key1, key2, message.getHrs());
                                }
                            }
                        } // next subtask
                    }
                }
            } // next message
        } // next task
    }

    protected void countTotal() throws Exception
    {
        // For each column, the cells of the rows found in subtasks are combined with the function
        // parameter, starting from null. The result is stored in an extra row at index
        // ylist.size().
        for (int i = 0; i < xlistNames.size(); i++)
        {
            Object value = null;
            // for each task
            for (int j = 0; j < ylist.size(); j++)
            {
                // for tasks include only parent task and it's subtasks
                if (subtasks.contains(ylist.get(j)))
                {
                    value = getFunction(value,values[j][i], (String) getParameterValue("function"));
                }
            }
            putValue(ylist.size(),i,value);
        }
        // The added row is labelled with the function name, e.g. sum.
        ylistNames.add(ylistNames.size(), (String) getParameterValue("function"));
    }

    /**
     * Names shorter than 100 characters are kept. Longer ones become their first 100 characters
     * plus ..., so a 150-character name becomes 103 characters.
     */
    private final String cutName(String str)
    {
        if (str.length() < 100)
        {
            return str;
        }
        else
        {
            return str.substring(0, 100) + "...";
        }
    }

    /**
     * With the subtask filter set, every task passes. Otherwise only tasks whose parent is the
     * report task pass, which leaves deeper tasks out.
     */
    private final boolean testParent(TaskCacheItem tci) throws Exception
    {
        boolean findtask = false;
        if (fv.get(FValue.SUBTASK) != null)
        {
            findtask = true;
        }
        else
        {
            if (tci.getTask().getParent().getId().equals((String) getParameterValue("task_id")))
            {
                findtask = true;
            }
        }
        return (findtask);
    }

    /**
     * When the subtask filter is set, returns the names of the other chain tasks, each followed by
     * =>. Otherwise it returns an empty string.
     */
    private final String getTaskName(String task_id) throws Exception
    {
        StringBuffer sb = new StringBuffer("");
        if (fv != null && fv.get("subtask") != null)
        {
           //get subtasks
           Collection subts = AdapterManager.getInstance().getTaskAdapterManager().getTaskChain((String) getParameterValue("task_id"), task_id);
            // repeat for all subtasks
            for (Iterator iterator = subts.iterator(); iterator.hasNext();)
            {
                TaskCacheItem tci = (TaskCacheItem) iterator.next();
                if (task_id.compareTo(tci.getTask().getId()) != 0) sb.append(tci.getProperty("task_name") + "=>");
            }
        }
        return sb.toString();
    }
}
