/*
 * Lists the subtasks of a fresh parent through TaskList under a series of filter values and checks
 * which names come back and in what order. It then renders one line of the e-mail task list and
 * checks that markup in a description is escaped. The names helper turns a listing into the task
 * names joined by spaces.
 */
package gran.app.filter;

import static org.junit.Assert.*;

import gran.app.TestKernel;
import gran.app.adapter.AdapterManager;
import gran.app.adapter.kernel.task.TaskAdapterManager;
import gran.cache.TaskCacheItem;
import gran.cache.UserCacheManager;
import gran.tools.formatter.DateFormatter;

import java.util.Iterator;

import org.junit.Test;

public class TaskListTest {
    private String parent;

    private String names(FValue fv, boolean viewAllowed) throws Exception {
        String s = "";
        for (Iterator i = new TaskList(parent, "1").getTaskList2(fv, viewAllowed, true).iterator(); i.hasNext();)
            s += ((TaskCacheItem) i.next()).getHash().get("task_name") + " ";
        return s.trim();
    }

    @Test
    public void subtasksThroughFilterCriteriaAndSorting() throws Exception {
        TestKernel.start();
        TaskAdapterManager t = AdapterManager.getInstance().getTaskAdapterManager();
        parent = t.newTask("1", "1", "2", "List parent").getId();
        String[] desc = {"red apple", "green apple", "red <b>car</b>"};
        for (int i = 0; i < 3; i++) {
            String id = t.newTask(parent, "1", "2", "T" + i).getId();
            // The subtasks get the values 1, 2 and 3 after their descriptions; the sort and the
            // bounds below work on these.
            t.saveTask(id, "", "T" + i, desc[i], "" + (i + 1), "en_US", "", "2", "2", parent, "1", false);
        }
        FValue fv = new FValue();
        fv.put(FValue.DESCRIPTION, "APPLE");
        fv.put(FValue.SORTORDER, "_" + FValue.BUDGET);
        // Without USE naming the description, the text "APPLE" does not narrow the list, and the
        // "_" sort prefix gives the order 3, 2, 1.
        assertEquals("T2 T1 T0", names(fv, true));
        fv.put(FValue.USE, FValue.DESCRIPTION);
        // Once the description is in use, "APPLE" matches "apple" regardless of case.
        assertEquals("T1 T0", names(fv, true));
        fv.put(FValue.DESCRIPTION, "_red");
        fv.put(FValue.SORTORDER, FValue.BUDGET);
        assertEquals("T0 T2", names(fv, false));
        fv.put(FValue.USE, FValue.DESCRIPTION + FValue.LIST_DELIMITER + FValue.BUDGET);
        fv.put(FValue.BUDGET, "2");
        // Of the red pair, holding 1 and 3, the bound "2" keeps only T2, and "_2" keeps only T0.
        assertEquals("T2", names(fv, true));
        fv.put(FValue.BUDGET, "_2");
        assertEquals("T0", names(fv, true));
        // the description column shows the text, not its markup
        fv.put(FValue.USE, FValue.DESCRIPTION);
        fv.put(FValue.DESCRIPTION, "car");
        TaskCacheItem car = (TaskCacheItem) new TaskList(parent, "1").getTaskList2(fv, true, true).iterator().next();
        String line = new TaskListViewEmail(UserCacheManager.getInstance().find("1").getUser(), parent, fv).getTaskLine("", new DateFormatter("UTC", "en_US"), car);
        assertTrue(line, line.indexOf("red &lt;b&gt;car&lt;/b&gt;") > 0);
        fv.put(FValue.USE, "");
        String other = AdapterManager.getInstance().getUserAdapterManager().createUser("1", "nolist", "No List", "2").getId();
        // A newly created user with no further setup gets an empty list under the parent.
        assertEquals(0, new TaskList(parent, other).getTaskList2(fv, false, true).size());
    }
}
