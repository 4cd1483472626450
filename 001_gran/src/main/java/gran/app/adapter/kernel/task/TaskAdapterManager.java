/*
 * Fans each task operation out over a collection of TaskAdapter objects and folds their answers
 * into one result. For queries it iterates the adapters in the collection's iteration order and
 * hands each the value returned by the one before. The last adapter's return is the caller's
 * result, and with an empty collection the result is null, or 0 for counts. Void operations simply
 * invoke every adapter with the same arguments. Each element is cast to TaskAdapter, so any other
 * element type fails with ClassCastException when reached.
 */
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

public class TaskAdapterManager {
    /**
     * Adapters in call order; the order matters because a later adapter sees, and may overwrite,
     * the result of an earlier one. The reference is kept as given, so changes its owner makes to
     * that collection show up in later calls.
     */
    private Collection ta;

    /**
     * A null collection makes every method throw NullPointerException.
     */
    public TaskAdapterManager(Collection ta) {
        this.ta = ta;
    }

    public Task newTask(String parentId, String userId, String categoryId, String name) throws GranException {
        // Example with two adapters A and B: A receives null and returns t1, B receives t1 and
        // returns t2, and t2 is returned. If B returns null, null is returned even though A
        // produced a task.
        Task o = null;
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            o = ((TaskAdapter)i.next()).newTaskImpl(parentId, userId, categoryId, name, o);
        }
        return o;
    }

    public TaskSlider getTaskList(String taskId, String userId, FValue ft, boolean viewAllowed, boolean closed, int page)
            throws Exception {
        // As in the other queries, an exception from any adapter stops the loop, and the results
        // of earlier adapters are discarded.
        TaskSlider o = null;
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            o = ((TaskAdapter)i.next()).getTaskListImpl(taskId, userId, ft, viewAllowed, closed, page, o);
        }
        return o;
    }

    public Collection getPossibleParentList(String taskId, Collection projects) throws GranException {
        Collection o = null;
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            o = ((TaskAdapter)i.next()).getPossibleParentListImpl(taskId, projects, o);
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

    public int containSubtask(String taskId) throws GranException {
        // Counting starts at 0. With adapters returning 2 then 5, the method returns 5, not 7,
        // because each return replaces o rather than being added to it.
        int o = 0;
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            o = ((TaskAdapter)i.next()).containSubtaskImpl(taskId, o);
        }
        return o;
    }

    public void saveTask(String taskId, String shortName, String name, String description,
                         String budget, String locale, String deadline, String categoryId,
                         String priorityId, String parentId, String userId, boolean mailNotifyEnabled)
            throws CantCreateTaskException, GranException {
        // Every adapter gets identical arguments. If one throws, the adapters after it are not
        // called, while the ones before it have already run.
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            ((TaskAdapter)i.next()).saveTaskImpl(taskId, shortName, name, description, budget, locale, deadline,
                    categoryId, priorityId, parentId, userId, mailNotifyEnabled);
        }
    }

    public void deleteTasks(String[] id) throws GranException {
        // Each adapter receives the same array object, so a change one adapter makes to its
        // elements is visible to the adapters after it.
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            ((TaskAdapter)i.next()).deleteTasksImpl(id);
        }
    }

    public ArrayList getTaskChain(String topTaskId, String taskId) throws GranException {
        // The list built up through the adapters is returned as the last adapter gives it, with no
        // copy made here.
        ArrayList o = null;
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            o = ((TaskAdapter)i.next()).getTaskChainImpl(topTaskId, taskId, o);
        }
        return o;
    }

    public ArrayList getTaskIdChain(String topTaskId, String taskId) throws GranException {
        ArrayList o = null;
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            o = ((TaskAdapter)i.next()).getTaskIdChainImpl(topTaskId, taskId, o);
        }
        return o;
    }

    public Collection getProjectList(String userId) throws GranException {
        Collection o = null;
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            o = ((TaskAdapter)i.next()).getProjectListImpl(userId, o);
        }
        return o;
    }

    public HashSet allowedChilds(String parentId, String userId) throws GranException {
        HashSet o = null;
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            o = ((TaskAdapter)i.next()).allowedChildsImpl(parentId, userId, o);
        }
        return o;
    }

    public HashSet allowedChildsWithSubtasks(String parentId, String userId) throws GranException {
        HashSet o = null;
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            o = ((TaskAdapter)i.next()).allowedChildsWithSubtasksImpl(parentId, userId, o);
        }
        return o;
    }

    public String getProjectName(String taskId) throws GranException {
        String o = null;
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            o = ((TaskAdapter)i.next()).getProjectNameImpl(taskId, o);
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

    public HashMap getChildsHash(String taskId) throws GranException {
        HashMap o = null;
        for (Iterator i = ta.iterator(); i.hasNext(); ) {
            o = ((TaskAdapter)i.next()).getChildsHashImpl(taskId, o);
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

}
