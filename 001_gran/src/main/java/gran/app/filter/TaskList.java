package gran.app.filter;

import gran.app.adapter.AdapterManager;
import gran.app.adapter.kernel.task.TaskAdapterManager;
import gran.app.adapter.kernel.udf.UDFValue;
import gran.cache.TaskCacheItem;
import gran.cache.TaskCacheManager;
import gran.exception.GranException;
import gran.tools.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The subtasks of a task that a user sees through a filter.
 * Criteria: for every field in the filter's USE list with a non-empty value, text fields match
 * when the task's value contains the text (a leading "_": starts with it), ignoring case; number
 * fields when the task's value is at least the number (a leading "_": at most). Sorting: the
 * SORTORDER field ascending, a leading "_" descending.
 */
public class TaskList {
    private static Logger log = new Logger("gran.app.filter.TaskList");

    /**
     * These map filter keys to keys of the TaskCacheItem hash; a key in none of them, and not a
     * udf_ key, has no value.
     */
    private static final HashMap TEXT = new HashMap();
    private static final HashMap NUMBER = new HashMap();
    private static final HashMap DATE = new HashMap();
    static {
        TEXT.put(FValue.CATEGORY, "category_name");
        TEXT.put(FValue.STATUS, "status_name");
        TEXT.put(FValue.RESOLUTION, "resolution_name");
        TEXT.put(FValue.SUBMITTER, "task_submittername");
        TEXT.put(FValue.HANDLER, "task_handlername");
        TEXT.put(FValue.PRIORITY, "priority_name");
        TEXT.put(FValue.DESCRIPTION, "task_description");
        NUMBER.put(FValue.BUDGET, "task_budget");
        NUMBER.put(FValue.ABUDGET, "task_abudget");
        NUMBER.put(FValue.CHILDCOUNT, "task_childcount");
        NUMBER.put(FValue.MESSAGECOUNT, "task_messagecount");
        DATE.put(FValue.DEADLINE, "task_deadline");
        DATE.put(FValue.SUBMITDATE, "task_submitdate");
        DATE.put(FValue.UPDATEDATE, "task_updatedate");
        DATE.put(FValue.CLOSEDATE, "task_closedate");
    }

    private String taskId;
    private String userId;

    public TaskList(String taskId, String userId) {
        this.taskId = taskId;
        this.userId = userId;
    }

    /**
     * @param viewAllowed the user may view the task by ACL (then no ACL look-up per subtask)
     * @param closed closed tasks are listed too
     * @return TaskCacheItems: the children, or all subtasks if the filter sets SUBTASK
     */
    public Collection getTaskList2(FValue fv, boolean viewAllowed, boolean closed) throws GranException {
        // SUBTASK counts as set for any value, even an empty one.
        return getTaskList2(fv, viewAllowed, closed, fv.get(FValue.SUBTASK) != null);
    }

    /**
     * @param subtasks all subtasks, not only the children
     */
    public Collection getTaskList2(FValue fv, boolean viewAllowed, boolean closed, boolean subtasks) throws GranException {
        log.debug("getTaskList2 called");
        TaskAdapterManager tam = AdapterManager.getInstance().getTaskAdapterManager();
        Collection items = new ArrayList();
        if (viewAllowed) {
            // The children hash maps child id to child id, so its values are ids.
            Collection ids = subtasks ? tam.getChildrenIdCollection(taskId) : tam.getChildsHash(taskId).values();
            for (Iterator i = ids.iterator(); i.hasNext(); )
                items.add(TaskCacheManager.getInstance().find((String) i.next()));
        } else
            items = subtasks ? tam.allowedChildsWithSubtasks(taskId, userId) : tam.allowedChilds(taskId, userId);
        List ret = new ArrayList();
        for (Iterator i = items.iterator(); i.hasNext(); ) {
            TaskCacheItem tci = (TaskCacheItem) i.next();
            // ACL is already settled above, either by viewAllowed or by the allowed* lists, so
            // pass() does not check it per task.
            if (pass(tci, fv, true, closed))
                ret.add(tci);
        }
        String sort = fv.get(FValue.SORTORDER) != null ? fv.get(FValue.SORTORDER) : "";
        final boolean desc = sort.startsWith("_");
        // A bare "_" leaves an empty field, whose value is null for every task, so the list sorts
        // by task id descending.
        final String field = desc ? sort.substring(1) : sort;
        // equal values, and all tasks when no sort order is set, go by task id: the same order on
        // every call, so that pages neither repeat nor skip a task
        Collections.sort(ret, new Comparator() {
            public int compare(Object a, Object b) {
                Comparable x = value((TaskCacheItem) a, field), y = value((TaskCacheItem) b, field);
                // Ascending, tasks without a value come last; descending reverses everything, so
                // they come first.
                int c = x == null ? (y == null ? 0 : 1) : (y == null ? -1 : x.compareTo(y));
                if (c == 0)
                    c = ((String) ((TaskCacheItem) a).getHash().get("task_id")).compareTo((String) ((TaskCacheItem) b).getHash().get("task_id"));
                return desc ? -c : c;
            }
        });
        return ret;
    }

    /**
     * @param viewAllowed the user may view the task by ACL; else it is checked here
     * @param closed a closed task may pass
     */
    public boolean pass(TaskCacheItem tci, FValue fv, boolean viewAllowed, boolean closed) throws GranException {
        HashMap hm = tci.getHash();
        // "1" in status_finish marks a closed task.
        if (!closed && "1".equals(hm.get("status_finish")))
            return false;
        if (!viewAllowed && !AdapterManager.getInstance().getACLAdapterManager().viewAllowedByACL((String) hm.get("task_id"), userId))
            return false;
        String use = fv.get(FValue.USE);
        // Without a USE list the filter sets no criteria.
        if (use == null)
            return true;
        for (Iterator i = fv.keySet().iterator(); i.hasNext(); ) {
            String field = (String) i.next();
            String crit = fv.get(field);
            if (crit == null || crit.length() == 0 || crit.equals("_") || !fv.hasListValue(FValue.USE, field))
                continue;
            Object v = value(tci, field);
            // A task without the custom field fails any criterion on it.
            if (v == null && field.startsWith(FValue.UDF))
                return false;
            // A text field with no value is matched as "".
            if (TEXT.containsKey(field) || v instanceof String) {
                if (!matchText(v == null ? "" : v.toString(), crit))
                    return false;
            } else if (NUMBER.containsKey(field) || v instanceof Number) {
                if (!matchNumber((Number) v, crit))
                    return false;
            }
        }
        return true;
    }

    /**
     * Example: "_Op" matches "open" (starts with "op"), and "pen" matches it too (contains "pen").
     */
    static boolean matchText(String value, String crit) {
        boolean start = crit.startsWith("_");
        String c = (start ? crit.substring(1) : crit).toLowerCase();
        String v = value.toLowerCase();
        return start ? v.startsWith(c) : v.indexOf(c) >= 0;
    }

    private static boolean matchNumber(Number value, String crit) {
        boolean atMost = crit.startsWith("_");
        double c;
        try {
            c = Double.parseDouble(atMost ? crit.substring(1) : crit);
        } catch (NumberFormatException e) {
            // A criterion that is not a number matches every task.
            return true;
        }
        // A task without the value fails every numeric criterion.
        if (value == null)
            return false;
        // Both bounds are inclusive. For example, "5" keeps 5 and above, and "_5" keeps 5 and
        // below.
        return atMost ? value.doubleValue() <= c : value.doubleValue() >= c;
    }

    /**
     * The value of a filter field for a task: String, Number, Timestamp or null.
     */
    private static Comparable value(TaskCacheItem tci, String field) {
        try {
            if (field.startsWith(FValue.UDF)) {
                // The UDFValues map is keyed by the udf id without the "udf_" prefix.
                UDFValue uv = (UDFValue) tci.getUDFValues().get(field.substring(FValue.UDF.length()));
                if (uv == null)
                    return null;
                // Precedence: number, then date, then a non-empty list value, then the string
                // value.
                if (uv.getNum() != null)
                    return uv.getNum();
                if (uv.getDat() != null)
                    return uv.getDat();
                return uv.getList() != null && uv.getList().length() > 0 ? uv.getList() : uv.getStr();
            }
            String key = (String) (TEXT.containsKey(field) ? TEXT.get(field) : NUMBER.containsKey(field) ? NUMBER.get(field) : DATE.get(field));
            return key == null ? null : (Comparable) tci.getHash().get(key);
        } catch (GranException e) {
            return null;
        }
    }
}
