package gran.app.adapter.kernel.task;

import gran.app.filter.FValue;
import gran.app.slider.TaskSlider;
import gran.exception.CantCreateTaskException;
import gran.exception.GranException;
import gran.model.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Runs every call through all adapters in the collection's iteration order, so that order decides
 * which adapter's result wins. Lookups feed each result into the next adapter. Void operations
 * simply call each adapter in turn.
 */
public class TaskAdapterManager {
    private Collection ta;

    /**
     * initialize() only clears the field, so the collection given here is what the manager uses. A
     * null collection makes every method throw NullPointerException.
     */
    public TaskAdapterManager(Collection ta) {
        initialize();
        this.ta = ta;
    }

    public Task newTask(String login, String password, String name, String parentId) throws GranException {
        // Starts at null so the first adapter knows nothing was built before it. With no adapters
        // the method returns null.
        Task o = null;
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            // Each adapter may replace o, so the task returned is the last adapter's answer, not
            // necessarily the first one created.
            o = ((TaskAdapter)i.next()).newTaskImpl(login, password, name, parentId, o);
        }
        return o;
    }

    /**
     * The todesk and active flags are handed on as filterSubtasks and filterSubclosetasks.
     */
    public TaskSlider getTaskList(String login, String password, FValue ft, boolean todesk, boolean active, int page)
            throws Exception {
        // This returns null when the collection is empty. The declared Exception from
        // getTaskListImpl propagates unchanged.
        TaskSlider o = null;
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            o = ((TaskAdapter)i.next()).getTaskListImpl(login, password, ft, todesk, active, page, o);
        }
        return o;
    }

    public Collection getPossibleParentList(String currentLogin, Collection tasks) throws GranException {
        Collection o = null;
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            o = ((TaskAdapter)i.next()).getPossibleParentListImpl(currentLogin, tasks, o);
        }
        return o;
    }

    public String findByShortName(String value) throws GranException {
        String o = null;
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            o = ((TaskAdapter)i.next()).findByShortNameImpl(value, o);
        }
        return o;
    }

    public int containSubtask(String currentLogin) throws GranException {
        // Starts at 0, which is also the result when there are no adapters.
        int o = 0;
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            o = ((TaskAdapter)i.next()).containSubtaskImpl(currentLogin, o);
        }
        return o;
    }

    public void saveTask(String login, String password, String id, String description, String name,
                         String shortname, String priority, String start, String finish, String state,
                         String comment, boolean mailNotifyEnabled)
            throws CantCreateTaskException, GranException {
        // No value is chained here. Every adapter performs the save, and an exception from one
        // stops the loop, so later adapters are skipped while earlier ones have already saved.
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            ((TaskAdapter)i.next()).saveTaskImpl(login, password, id, description, name, shortname, priority,
                    start, finish, state, comment, mailNotifyEnabled);
        }
    }

    public void deleteTasks(String[] id) throws GranException {
        // The same id array goes to every adapter. If an adapter changes it, the adapters after it
        // see the change.
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            ((TaskAdapter)i.next()).deleteTasksImpl(id);
        }
    }

    public ArrayList getTaskChain(String currentLogin, String taskId) throws GranException {
        // The chain is whatever list the last adapter returns. Adapters extend the previous list
        // or replace it.
        ArrayList o = null;
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            o = ((TaskAdapter)i.next()).getTaskChainImpl(currentLogin, taskId, o);
        }
        return o;
    }

    public ArrayList getTaskIdChain(String currentLogin, String taskId) throws GranException {
        ArrayList o = null;
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            o = ((TaskAdapter)i.next()).getTaskIdChainImpl(currentLogin, taskId, o);
        }
        return o;
    }

    public Collection getProjectList(String currentLogin) throws GranException {
        Collection o = null;
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            o = ((TaskAdapter)i.next()).getProjectListImpl(currentLogin, o);
        }
        return o;
    }

    public HashSet allowedChilds(String currentLogin, String parentId) throws GranException {
        // Null if there are no adapters. Callers that iterate the result must handle that case.
        HashSet o = null;
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            o = ((TaskAdapter)i.next()).allowedChildsImpl(currentLogin, parentId, o);
        }
        return o;
    }

    public HashSet allowedChildsWithSubtasks(String currentLogin, String parentId) throws GranException {
        HashSet o = null;
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            o = ((TaskAdapter)i.next()).allowedChildsWithSubtasksImpl(currentLogin, parentId, o);
        }
        return o;
    }

    public String getProjectName(String currentLogin) throws GranException {
        String o = null;
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            o = ((TaskAdapter)i.next()).getProjectNameImpl(currentLogin, o);
        }
        return o;
    }

    public Collection getChildrenIdCollection(String taskId) throws GranException {
        Collection o = null;
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            o = ((TaskAdapter)i.next()).getChildrenIdCollectionImpl(taskId, o);
        }
        return o;
    }

    public Collection getMessages(String taskId) throws GranException {
        Collection o = null;
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            o = ((TaskAdapter)i.next()).getMessagesImpl(taskId, o);
        }
        return o;
    }

    public HashMap getChildsHash(String currentLogin) throws GranException {
        HashMap o = null;
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            o = ((TaskAdapter)i.next()).getChildsHashImpl(currentLogin, o);
        }
        return o;
    }

    public Collection getUsers(String taskId) throws GranException {
        Collection o = null;
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            o = ((TaskAdapter)i.next()).getUsersImpl(taskId, o);
        }
        return o;
    }

    public int getMessageCount(String taskId) throws GranException {
        // The count is passed through the chain rather than summed here, so each adapter decides
        // whether to add to it or overwrite it.
        int o = 0;
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            o = ((TaskAdapter)i.next()).getMessageCountImpl(taskId, o);
        }
        return o;
    }

    public int getChildCount(String taskId) throws GranException {
        int o = 0;
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            o = ((TaskAdapter)i.next()).getChildCountImpl(taskId, o);
        }
        return o;
    }

    /**
     * Called before the field is assigned, so its effect is always overwritten by the constructor.
     */
    private final void initialize() {
        ta = null;
    }

}
