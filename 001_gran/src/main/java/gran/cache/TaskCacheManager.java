/*
 * Keeps one in-memory map from task id to TaskCacheItem, filled lazily by find from a
 * Hibernate-loaded Task flattened into a HashMap of display properties. On a miss, find calls
 * getMainProperties, which calls find again for each child task. Each parent's subtree totals
 * (spent budget, latest update date, descendant count) therefore come from child items that are
 * already cached or are added on the way. The invalidate methods either replace the whole map, ask
 * every cached item to drop its ACL, UDF or user data, or evict the entries of a task chain. Hit
 * statistics start at 1 each, so the reported ratio never divides by zero.
 */
package gran.cache;

import cirrus.hibernate.Hibernate;
import cirrus.hibernate.LazyInitializationException;
import cirrus.hibernate.ObjectNotFoundException;
import cirrus.hibernate.Session;

import gran.app.Config;
import gran.app.adapter.AdapterManager;
import gran.exception.GranException;
import gran.model.Task;
import gran.tools.Logger;
import gran.tools.formatter.HourFormatter;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Cache of task items keyed by task id.
 */

public class TaskCacheManager {
    /**
     * Logging facility
     */
    private static Logger log = new Logger("gran.cache.TaskCacheManager");
    /**
     * The only TaskCacheManager instance that should exist
     * behaves like a Singleton
     */
    private static TaskCacheManager instance = new TaskCacheManager();


    /**
     * Returns the single instance created eagerly by the static initializer; the constructor is
     * private.
     */
    public static TaskCacheManager getInstance() {
        return instance;
    }

    /**
     * Returns from the cache the TaskCacheItem object
     * that matches the task id.
     * If current task is not in cache initiates cache item creation.
     *
     * @param id the task identifier
     * @return the TaskCacheItem instance
     * @exception GranException is thrown due to RDBMS error
     */

    public synchronized TaskCacheItem find(String id)
        throws GranException {
        // searching for task cache instance in the cache
        TaskCacheItem tci = (TaskCacheItem) cache.get(id);

        // Every call counts as an access, but only found entries count as hits; both counters
        // start at 1 from init.
        accessCount++;

        // Loading happens while this synchronized method holds the monitor; the recursive find
        // calls for children re-enter it on the same thread, so children are cached before their
        // parent.
        if (tci == null) {
            // there is no task cache object in the cache
            // initiating task cache load
            HashMap properties = getMainProperties(id);
            tci = new TaskCacheItem(properties);
            // If getMainProperties throws, nothing is put, so the next find for this id tries the
            // load again.
            cache.put(id, tci);
        } else {
            hitCount++;
        }

        return tci;
    }

    /**
     * Should return cache's internal statistics
     * now it returns cache hit ratio, like 74%
     * @return return cache's hit ratio "efficiency" like 74%
     */
    public String getCacheInfo() {
        // Integer division truncates: 3 hits over 4 accesses gives 300/4 = 75, shown as "75%". A
        // fresh manager reports 100*1/1, "100%".
        return (new Integer((100 * hitCount) / accessCount)).toString() + '%';
    }

    /**
     * Just remove all invalidatable cache items. 	
     * For use in exceptional cases, e.g. writeThrough cache issues
     * @exception GranException is thrown due to RDBMS error
     */

    public synchronized void invalidate()
        throws GranException {
        log.debug("invalidate called");
        // Swaps in a new empty map rather than clearing the old one; the hit and access counters
        // are kept.
        cache = Collections.synchronizedMap(new HashMap());
    }

   /**
     	* @exception GranException is thrown due to SQL or classnotfound error
     */

    public synchronized void invalidateACL()
        throws GranException {
        log.debug("invalidateACL called");

        // cycle through all items in cache
        Collection c = cache.values();
        Iterator i = c.iterator();
        TaskCacheItem tci = null;

        // Entries stay in the map; each item drops only its own ACL data.
        while (i.hasNext()) {
            tci = (TaskCacheItem) i.next();
            tci.invalidateACL();
        }
    }
    
    /**
     * Calls invalidateUDF on every cached item without removing any entry.
     */
    public synchronized void invalidateUDF()
            throws GranException {
            log.debug("invalidateUDF called");
    
            // cycle through all items in cache
            Collection c = cache.values();
            Iterator i = c.iterator();
            TaskCacheItem tci = null;
    
            while (i.hasNext()) {
                tci = (TaskCacheItem) i.next();
                tci.invalidateUDF();
            }
        }    

    /**
     * @exception GranException is thrown due to SQL error
     */

    public synchronized void invalidateUsers()
        throws GranException {
        log.debug("invalidateUsers called");

        // cycle through all items in cache
        Collection c = cache.values();
        Iterator i = c.iterator();
        TaskCacheItem tci = null;

        // Entries stay in the map; each item drops only its user-related data.
        while (i.hasNext()) {
            tci = (TaskCacheItem) i.next();
            tci.invalidateUsers();
        }
    }

    /**
     * Evicts cache item and it's parents from the cache
     * @param id the task the identifier
     * @exception GranException is thrown due to SQL or class not found error
     */

    public synchronized void invalidateTaskAndParents(String id)
        throws GranException {
        log.debug("invalidateTaskAndParents called");

        // Each element of the returned chain is cast to TaskCacheItem and used only for its task
        // id.
        Collection c = AdapterManager.getInstance().getTaskAdapterManager().getTaskChain(null, id);
        Iterator i = c.iterator();
        TaskCacheItem tci = null;

        while (i.hasNext()) {
            tci = (TaskCacheItem) i.next();
            // Removing an id that was never cached does nothing. Ancestors hold subtree totals
            // built from their children, so they go stale together with the task.
            cache.remove(tci.getTask().getId());
        }
    }

    /**
         * creates cache Hash 
         * @param id the task identifier
         * @return the HashMap object related to current task
         * @exception GranException is thrown due to RDBMS error
         */

    private final synchronized HashMap getMainProperties(String id)
    	throws GranException {
        try {
    
            HashMap task_prop = new HashMap();
    
            // A new session is opened for every load; the finally block closes it on every path.
            Session session = Config.getInstance().getSessionFactory().openSession();
            
            try {
    
                // A missing task shows up as ObjectNotFoundException, either here or when the
                // proxy is first read; both cases are translated in the catch blocks below.
                Task m = (Task)session.load(Task.class, id);
    
                task_prop.put("task_id", m.getId());
                task_prop.put("task_shortname", m.getShortname());
    
                // task_sname takes the short name if it is non-empty, otherwise the name cut to 30
                // characters by sizeTrim, otherwise "NoName".
                if ((m.getShortname() != null) && (!m.getShortname().equals(""))) {
                    task_prop.put("task_sname", m.getShortname());
                } else {
                    if ((m.getName() != null) && (!m.getName().equals(""))) {
                        task_prop.put("task_sname", sizeTrim(m.getName()));
                    } else {
                        task_prop.put("task_sname", "NoName");
                    }
                }
    
                task_prop.put("task_name", m.getName());
                // Starts as an empty list; nothing in this method fills it.
                task_prop.put("task_path", new ArrayList());
                task_prop.put("task_submitdate", m.getSubmitdate());
    
                // A task that was never updated uses its submit date. This key holds the task's
                // own date, while task_updatedate later holds the subtree maximum.
                if (m.getUpdatedate() == null) {
                    task_prop.put("this_task_updatedate", m.getSubmitdate());
                } else {
                    task_prop.put("this_task_updatedate", m.getUpdatedate());
                }
    
                task_prop.put("task_closedate", m.getClosedate());
                task_prop.put("task_deadline", m.getDeadline());
                task_prop.put("task_description", m.getDescription());
    
                // A null budget or spent budget counts as 0 from here on, including in the
                // indicator.
                float budget = 0;
                float abudget = 0;
    
                if (m.getBudget() != null) {
                    budget = m.getBudget().floatValue();
                }
    
                if (m.getAbudget() != null) {
                    abudget = m.getAbudget().floatValue();
                }
    
                task_prop.put("task_budget", new Double(budget));
                task_prop.put("this_task_abudget", new Double(abudget));
    
                HourFormatter h = new HourFormatter(budget);
                task_prop.put("task_budget_hh", (h.getHours()).toString());
                task_prop.put("task_budget_mm", (h.getMinutes()).toString());
                // The two format strings differ only in using &nbsp; for HTML and plain spaces for
                // text output.
                task_prop.put("task_budget_fmt", h.toString("HH&nbsp;hh&nbsp;MM&nbsp;mm"));
                task_prop.put("task_budget_fmt_txt", h.toString("HH hh MM mm"));
    
                // Category, workflow and status are dereferenced without checks. A null one throws
                // NullPointerException, which the generic catch wraps in GranException.
                task_prop.put("task_category", m.getCategory().getId());
                task_prop.put("category_name", m.getCategory().getName());
                task_prop.put("task_workflow", m.getCategory().getWorkflow().getId());
                task_prop.put("workflow_name", m.getCategory().getWorkflow().getName());
                task_prop.put("task_status", m.getStatus().getId());
                task_prop.put("status_name", m.getStatus().getName());
                // Start and finish flags are stored as strings and default to "0" when null.
                task_prop.put("status_start", m.getStatus().getIsstart() != null ? m.getStatus().getIsstart().toString() : "0");
                task_prop.put("status_finish", m.getStatus().getIsfinish() != null ? m.getStatus().getIsfinish().toString() : "0");
    
                // status_color is stored only when the value is longer than 4 characters;
                // otherwise the key is absent.
                if (m.getStatus().getColor() != null && m.getStatus().getColor().length() > 4) {
                    task_prop.put("status_color", m.getStatus().getColor());
                }
    
                task_prop.put("task_resolution", m.getResolution() != null ? m.getResolution().getId() : null);
    
                // Without a priority, all three priority keys are absent. Resolution, handler and
                // submitter ids, by contrast, are stored as null.
                if (m.getPriority() != null) {
                    task_prop.put("task_priority", m.getPriority().getId());
                    task_prop.put("priority_name", m.getPriority().getName());
                    task_prop.put("priority_order", m.getPriority().getOrder());
                }
    
                task_prop.put("task_handler", m.getHandler() != null ? m.getHandler().getId() : null);
                task_prop.put("task_submitter", m.getSubmitter() != null ? m.getSubmitter().getId() : null);
                task_prop.put("task_parent",m.getParent() == null ? null : m.getParent().getId());
                
                task_prop.put("resolution_name", m.getResolution() != null ? m.getResolution().getName() : null);
    
                if (m.getSubmitter() != null) {
                    task_prop.put("task_submittername", m.getSubmitter().getName());
                    task_prop.put("task_submitterlogin", m.getSubmitter().getLogin());
                    // A submitter is expected to have a prstatus; the same holds for the handler
                    // below.
                    task_prop.put("task_submitterstatus", m.getSubmitter().getPrstatus().getId());
                    task_prop.put("task_submitterstatusname", m.getSubmitter().getPrstatus().getName());
                }
    
                if (m.getHandler() != null) {
                    task_prop.put("task_handlername", m.getHandler().getName());
                    task_prop.put("task_handlerlogin", m.getHandler().getLogin());
                    task_prop.put("task_handlerstatus", m.getHandler().getPrstatus().getId());
                    task_prop.put("task_handlerstatusname", m.getHandler().getPrstatus().getName());
                }
    
                // Counts only direct children; the descendant total goes into task_childcount.
                task_prop.put("task_childcount_without_subtasks", new Integer(m.getChildSet().size()));
                // HQL count of messages whose pruser belongs to this task; the single result is
                // taken from the first list element.
                task_prop.put("task_messagecount", session.find("select count(m.id) from m in class gran.model.Message, p in class gran.model.Pruser where m.pruser=p.id and p.task =?", 
                                                          m.getId(), Hibernate.STRING).get(0));
    
    
                // A task with children aggregates over its subtree, and a leaf copies its own
                // values.
                if (((Integer) task_prop.get("task_childcount_without_subtasks")).intValue() != 0) {
    
                    // aggregate spent budget, last update date and child count over the subtree
                    float sum_abudgets = ((Double) task_prop.get("this_task_abudget")).floatValue();
                    // Starts at this task's own date and keeps the later of it and each child's
                    // task_updatedate, which is already that child's subtree maximum; children
                    // with a null date are skipped.
                    Timestamp max_d = (Timestamp) task_prop.get("this_task_updatedate");
                    int child_count = ((Integer) task_prop.get("task_childcount_without_subtasks")).intValue();
    
                    Iterator i = m.getChildSet().iterator();
    
                    TaskCacheItem tci = null;
                    Timestamp max_i = null;
                    
                    while (i.hasNext()) {
                        // Recursive find loads or reuses each child, so a deep tree is built
                        // depth-first within one call.
                        tci = find(((Task)i.next()).getId());
                        // A child's task_abudget is its own subtree total. With own 2.0 and
                        // children at 1.5 and 3.0, the sum is 6.5.
                        sum_abudgets += ((Double) tci.getHash().get("task_abudget")).floatValue();
                        max_i = (Timestamp) tci.getHash().get("task_updatedate");
                        if (max_i != null) {
                            max_d = max_d.after(max_i) ? max_d : max_i;
                        }
                        // Adds each child's descendant count to the direct-child count. With two
                        // children, one of which has 3 descendants, the result is 2 + 0 + 3 = 5.
                        child_count += ((Integer) tci.getHash().get("task_childcount")).intValue();
                    }
    
                    task_prop.put("task_updatedate", max_d);
                    task_prop.put("task_childcount", new Integer(child_count));
                    // From here abudget means the subtree total, while budget stays this task's
                    // own planned budget.
                    abudget = sum_abudgets;
                } else {
                    // A leaf's subtree values equal its own: same date, same spent budget, zero
                    // descendants.
                    task_prop.put("task_updatedate", task_prop.get("this_task_updatedate"));
                    task_prop.put("task_abudget", task_prop.get("this_task_abudget"));
                    task_prop.put("task_childcount", new Integer(0));
                    abudget = ((Double) task_prop.get("task_abudget")).floatValue();
                }
    
                // Overwrites task_abudget for both branches; for a leaf the value is unchanged.
                task_prop.put("task_abudget", new Double(abudget));
                h = new HourFormatter(abudget);
                task_prop.put("task_abudget_fmt", h.toString("HH&nbsp;hh&nbsp;MM&nbsp;mm"));
                task_prop.put("task_abudget_fmt_txt", h.toString("HH hh MM mm"));
                // Compares the task's own budget with the subtree's spent total.
                task_prop.put("task_budget_ind", drawBudgetIndicator(budget, abudget));
                session.close();
                return task_prop;
    
            } 
            catch (ObjectNotFoundException e) {
            	// Hibernate's not-found error becomes the application's ObjectNotFoundException,
            	// tagged with "Task" and the id.
            	throw new gran.exception.ObjectNotFoundException(e, "Task", id);
            } 
            catch (LazyInitializationException e) {
            	// A lazy-load failure is reported the same way as a missing task.
            	throw new gran.exception.ObjectNotFoundException(e, "Task", id);
            }                
            catch (gran.exception.ObjectNotFoundException e) {
                // Rethrown as is, so the generic catch below does not wrap it a second time.
                throw e;
            }       
            catch (Exception e) {
                throw new GranException(e);
            } 
            finally {
                session.close();
            }
            
            
            
        } catch (GranException e) {
            // A GranException passes through unchanged; any other failure, such as when opening
            // the session, is wrapped.
            throw e;
        } catch (Exception e) {
            throw new GranException(e);
        } 
    }

    /**
     * Builds the spent time as text, followed by a 100-pixel HTML bar when the budget is non-zero.
     * When both values are 0, the result is "".
     */
    private final String drawBudgetIndicator(float budget, float abudget) {
        String draw = "";

        try {
            if (abudget != 0) {
                HourFormatter h = new HourFormatter(abudget);
                draw += h.toString("HH hh MM mm");
            }

            if (budget != 0) {
                draw +=
                    "<table border=0 cellpadding=0 cellspacing=1 width=\"100\" style=\"border: 1px black solid\">";

                // Under budget, the blue bar is 100*abudget/budget wide (budget 8, spent 6 gives
                // 75). Otherwise, the yellow bar is 100*budget/abudget wide on red (budget 4,
                // spent 5 gives 80).
                if (budget > abudget) {
                    draw +=
                        "<tr><td style= \"padding: 0px 0px 0px 0px;background-image: url('/jsp/images/yellowpixel.gif')\" width=\"100\"><img align=left src=\"/jsp/images/bluepixel.gif\" hspace=0 vspace=0 alt=\"BUDGET OK\" width=\"";
                    draw += Math.round((100 * abudget) / budget);
                    draw += "\" height=\"3\"></td></tr>";
                } else {
                    draw +=
                        "<tr><td style= \"padding: 0px 0px 0px 0px;background-image: url('/jsp/images/redpixel.gif')\" width=\"100\"><img align=left src=\"/jsp/images/yellowpixel.gif\" alt=\"BUDGET EXCEED\" hspace=0 vspace=0 width=\"";
                    draw += Math.round((100 * budget) / abudget);
                    draw += "\" height=\"3\"></td></tr>";
                }

                draw += "</table>";
            }
        } catch (Exception e) {
            // Any error is printed, and whatever was built so far is returned.
            e.printStackTrace();
        }

        return draw;
    }

    private final String sizeTrim(String s)
        throws Exception {
        if ((s == null) || (s.equals(""))) {
            return "NoName";
        }

        String ss = s;

        // Names over 30 characters keep 27 of them plus "...", so a 40-character name becomes
        // exactly 30 characters.
        if (ss.length() > 30) {
            ss = ss.substring(0, 27);
            ss += "...";
        }            

        return ss;
    }

    /**
     * Both counters start at 1, so getCacheInfo never divides by zero.
     */
    private final void init() {
        cache = Collections.synchronizedMap(new HashMap());
        accessCount = 1;
        hitCount = 1;
    }    
    
    /**
     * The map is wrapped with synchronizedMap and is also accessed under this object's monitor in
     * every synchronized method.
     */
    private Map cache; // Cache Hash Map
    private int accessCount; //statistics
    private int hitCount; //statistics

    /**
     * Private, so the static field holds the only instance.
     */
    private TaskCacheManager() {
        init();
    }
    
}
