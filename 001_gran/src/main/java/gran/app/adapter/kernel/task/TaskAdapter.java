/*
 * Declares the task operations that each pluggable kernel adapter implements, and that
 * TaskAdapterManager calls on every registered adapter in turn. Each query method takes, as its
 * last parameter, the result returned by the adapter called before it. That value is null for the
 * first adapter, or 0 for int results. An adapter can pass that value on, refine it or replace it.
 * The two void methods, saving and deleting, carry no such value.
 */
package gran.app.adapter.kernel.task;

import gran.app.adapter.kernel.KernelAdapter;
import gran.app.filter.FValue;
import gran.app.slider.TaskSlider;
import gran.exception.CantCreateTaskException;
import gran.exception.GranException;
import gran.model.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public interface TaskAdapter extends KernelAdapter {
    /**
     * Has no result to chain, so each adapter is called with the same arguments. Every value,
     * including the budget and deadline, arrives as a string, so any parsing falls to the
     * implementation.
     */
    public void saveTaskImpl(String taskId, String shortName, String name, String description,
                         String budget, String locale, String deadline, String categoryId,
                         String priorityId, String parentId, String userId, boolean mailNotifyEnabled)
            throws CantCreateTaskException, GranException;

    public Task newTaskImpl(String parentId, String userId, String categoryId, String name, Task mainAdapterTask)
            throws GranException;

    public void deleteTasksImpl(String[] id)
            throws GranException;

    /**
     * Declares plain Exception rather than GranException, so callers of the manager's getTaskList
     * must catch any checked exception. The page number is passed unchanged to every adapter.
     */
    public TaskSlider getTaskListImpl(String taskId, String userId, FValue filter, boolean viewAllowed,
                                      boolean closed, int page, TaskSlider mainAdapterTaskSlider)
            throws Exception;

    public String findByShortNameImpl(String value, String mainAdapterString) throws GranException;

    public Collection getPossibleParentListImpl(String taskId, Collection projects,
                                                Collection mainAdapterCollection) throws GranException;

    /**
     * For the int-returning methods the previous result starts at 0, not null, so an
     * implementation cannot tell a first call from one that follows an adapter returning 0.
     */
    public int containSubtaskImpl(String taskId, int mainAdapterInt) throws GranException;

    public ArrayList getTaskChainImpl(String topTaskId, String taskId, ArrayList mainAdapterArrayList)
            throws GranException;

    public ArrayList getTaskIdChainImpl(String topTaskId, String taskId,
                                        ArrayList mainAdapterArrayList) throws GranException;

    public Collection getProjectListImpl(String userId, Collection mainAdapterCollection) throws GranException;

    public HashSet allowedChildsWithSubtasksImpl(String parentId, String userId,
                                                 HashSet mainAdapterHashSet) throws GranException;

    public HashSet allowedChildsImpl(String parentId, String userId, HashSet mainAdapterHashSet)
            throws GranException;

    public String getProjectNameImpl(String taskId, String mainAdapterString) throws GranException;

    public Collection getChildrenIdCollectionImpl(String taskId, Collection mainAdapterCollection)
            throws GranException;

    public Collection getMessagesImpl(String taskId, Collection mainAdapterCollection) throws GranException;

    public HashMap getChildsHashImpl(String taskId, HashMap mainAdapterHashMap) throws GranException;

    public Collection getUsersImpl(String taskId, Collection mainAdapterCollection) throws GranException;

    public int getMessageCountImpl(String taskId, int mainAdapterInt) throws GranException;

    public int getChildCountImpl(String taskId, int mainAdapterInt) throws GranException;
}
