/*
 * Reads and changes a workflow's pieces through Hibernate: priorities, Status states, Mstatus
 * records, resolutions, transitions, workflows and Mprstatus grants. Each method opens its own
 * Session from the factory in Config and closes it in a finally block. Writing methods run one
 * transaction that commits on success or rolls back on any exception. Errors reach the caller as
 * GranException, usually wrapped a second time by an outer catch. Some methods go through the
 * AdapterManager's task or workflow adapter managers instead of querying directly, and every path
 * that changes Mprstatus rows invalidates the MprstatusCacheManager cache after its work succeeds.
 */
package gran.app.adapter.kernel.workflow;

import cirrus.hibernate.Hibernate;
import cirrus.hibernate.Session;
import cirrus.hibernate.Transaction;
import cirrus.hibernate.id.UUIDHexGenerator;
import cirrus.hibernate.type.Type;

import gran.app.Config;
import gran.app.Defaults;
import gran.app.adapter.AdapterManager;
import gran.cache.MprstatusCacheManager;
import gran.exception.GranException;
import gran.model.Mprstatus;
import gran.model.Mstatus;
import gran.model.Priority;
import gran.model.Prstatus;
import gran.model.Resolution;
import gran.model.Status;
import gran.model.Task;
import gran.model.Transition;
import gran.model.Workflow;
import gran.tools.DualKey;
import gran.tools.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no per-instance state; every method gets and releases its own session, so calls do not
 * depend on each other or on call order, apart from the data they commit.
 */
public class BaseWorkflowAdapter implements WorkflowAdapter {

    /**
     * Each category has three type codes, stored as the type column of Mprstatus rows: one for
     * all, one for the handler, one for the submitter. revoke takes exactly one category's triple,
     * and each grant method passes the triple of its own category.
     */
    private static String _processByAll = "A";
    private static String _processByHandler = "PROCESS_HANDLER";
    private static String _processBySubmitter = "PROCESS_SUBMITTER";
    /**
     * View category triple, used by grantViewImpl.
     */
    private static String _viewByAll = "V";
    private static String _viewByHandler = "VIEW_HANDLER";
    private static String _viewBySubmitter = "VIEW_SUBMITTER";
    /**
     * Mail category triple, used by grantMailImpl.
     */
    private static String _mailByAll = "M";
    private static String _mailByHandler = "MAIL_HANDLER";
    private static String _mailBySubmitter = "MAIL_SUBMITTER";

    private static Logger log = new Logger("gran.app.adapter.kernel.workflow.BaseWorkflowAdapter");

    /**
     * No setup is needed because every method opens its session on demand, so initialisation
     * always reports success.
     */
    public boolean init() {
        return true;
    }

    public String getDescription() {
        return "Base Workflow Kernel Adapter";
    }

    /**
     * Deletes all listed priorities in one transaction, so either the whole batch is removed or
     * none of it is. A null array returns before any session is opened. An empty array commits an
     * empty transaction. Flushing after each delete makes a failing row raise its error at that
     * id, not later at commit.
     */
    public void deletePrioritiesImpl(String[] plist)
            throws GranException {
        log.debug("deletePriorities called");
        if (plist == null) return;

        try {
            Session s = Config.getInstance().getSessionFactory().openSession();
            try {
                Transaction tr = s.beginTransaction();
                for (int i = 0; i < plist.length; i++) {
                    Priority pbean = null;
                    try {
                        pbean = (Priority) s.load(Priority.class, plist[i]);
                        s.delete(pbean);
                        s.flush();
                    } catch (Exception ie) {
                        // Rolling back here also undoes deletes already flushed for earlier ids in
                        // the same batch.
                        tr.rollback();
                        // If load itself threw, pbean is still null and the id is named instead.
                        throw new GranException("Priority " + (pbean != null ? pbean.getName() : plist[i]) + " could not be deleted");
                    }
                }
                // Commit is reached only when every id was loaded and deleted without an
                // exception.
                tr.commit();
            } finally {
                s.close();
            }
        } catch (Exception e) {
            // This outer catch also catches the per-id GranException above and rebuilds it from
            // its message alone. The caller therefore sees the "could not be deleted" text, but
            // the original exception is not attached as a cause.
            throw new GranException(e.getMessage());
        }
    }

    /**
     * The map holds request-style String arrays. PRIORITY_NAME, PRIORITY_DESCRIPTION,
     * PRIORITY_ORDER and default describe a new priority and the chosen default. WORKFLOW holds
     * the workflow id. For every existing priority the map must also hold priority-, description-
     * and order- keys followed by that priority's id. Changes to existing rows, the default switch
     * and the optional new priority are all written in one transaction.
     */
    public void updatePrioritiesImpl(Map map) throws GranException {
        log.debug("updatePriorities called");
        try {
            String priority[] = map.get("PRIORITY_NAME") != null ? (String[]) map.get("PRIORITY_NAME") : null;
            String description[] = map.get("PRIORITY_DESCRIPTION") != null ? (String[]) map.get("PRIORITY_DESCRIPTION") : null;
            String pno[];
            // A missing or blank PRIORITY_ORDER becomes "1", so a newly created priority gets
            // order 1 when the form leaves the field empty.
            if (map.get("PRIORITY_ORDER") == null ||
                    ((String[]) map.get("PRIORITY_ORDER"))[0].trim().equals("")
                    ) pno = new String[]{"1"};
            else pno = (String[]) map.get("PRIORITY_ORDER");

            String defaultPriority[] = map.get("default") != null ? (String[]) map.get("default") : null;


            // Only element 0 of WORKFLOW is used, both to load the workflow and to list its
            // priorities.
            String[] pkid = (String[]) map.get("WORKFLOW");

            Session s = Config.getInstance().getSessionFactory().openSession();
            Transaction tr = s.beginTransaction();
            try {
                Workflow w = (Workflow) s.load(Workflow.class, pkid[0]);
                // Get all the priorities
                Collection priorities = AdapterManager.getInstance().getWorkflowAdapterManager().getPriorityList(pkid[0]);
                Defaults d = new Defaults();
                // def is the workflow's current default priority as Defaults reports it; it is
                // null when there is none.
                Priority def = d.getPriority(w);
                boolean was_changed = false;
                // was_changed is true when a default exists on one side only, or when the ids
                // differ. Example: current "a" and chosen "b" gives true, while "a" and "a" gives
                // false. When def is set and nothing was chosen, the first clause is true and
                // short-circuits. This keeps the third clause from reading defaultPriority[0] on a
                // null array.
                if (defaultPriority == null && def != null ||
                        def == null && defaultPriority != null ||
                        def != null && !def.getId().equals(defaultPriority[0])
                        ) was_changed = true;

                Iterator iter = priorities.iterator();
                while (iter.hasNext()) {
                    Priority pr = (Priority) iter.next();
                    // Element 0 of each per-priority field is read. A blank value means leave that
                    // field unchanged, as the conditions below test length before comparing.
                    String name = ((String[]) map.get("priority-" + pr.getId()))[0];
                    String desc = ((String[]) map.get("description-" + pr.getId()))[0];
                    String order = ((String[]) map.get("order-" + pr.getId()))[0];
                    // A row is loaded and changed only when a field has a non-blank new value,
                    // when it is the old default while the default moves, or when it is the chosen
                    // default. Rows that match the form are left untouched.
                    if (name.length() > 0 && !name.equals(pr.getName()) ||
                            desc.length() > 0 && !desc.equals(pr.getDescription()) ||
                            order.length() > 0 && !order.equals(pr.getOrder().toString()) ||
                            was_changed && def != null && pr.getId().equals(def.getId()) ||
                            defaultPriority != null && pr.getId().equals(defaultPriority[0])
                            ) {
                        // pr comes from the collection returned by the adapter manager. prupd is
                        // loaded in this method's own session, so its setter changes are tracked
                        // and written by the flush below.
                        Priority prupd = (Priority) s.load(Priority.class, pr.getId());
                        if (name.length() > 0 && !name.equals(pr.getName())) {
                            prupd.setName(name);
                        }
                        if (desc.length() > 0 && !desc.equals(pr.getDescription())) {
                            prupd.setDescription(desc);
                        }
                        // Orders are compared as text against getOrder().toString(). For example,
                        // the input "05" differs from stored 5, so it is parsed and 5 is set
                        // again.
                        if (order.length() > 0 && !order.equals(pr.getOrder().toString())) {
                            Integer idx = null;
                            try {
                                // A non-numeric order raises GranException. The catch below then
                                // rolls back every change already flushed in this call.
                                idx = new Integer(order);
                            } catch (Exception e) {
                                throw new GranException("Invalid order number");
                            }
                            prupd.setOrder(idx);
                        }
                        // The old default loses its flag only when the default really changes. If
                        // the chosen id equals the current default, neither flag call runs even
                        // though the row was loaded.
                        if (was_changed && def != null && pr.getId().equals(def.getId())) {
                            prupd.unsetDefault();
                        }
                        if (was_changed && defaultPriority != null && pr.getId().equals(defaultPriority[0])) {
                            log.debug("set default priority");
                            prupd.setDefault();
                        }

                        // Flushing per row makes a failing update raise its error while that
                        // priority is being processed.
                        s.flush();
                    }
                }
                // A non-blank PRIORITY_NAME adds one new priority in the same transaction, after
                // the existing rows have been updated.
                if (priority[0].length() > 0) {
                    // Create a new priority
                    Integer idx = null;
                    try {
                        log.debug("priority_order=" + pno[0]);
                        idx = new Integer(pno[0]);
                    } catch (Exception e) {
                        throw new GranException("Invalid order number");
                    }
                    UUIDHexGenerator generator = new UUIDHexGenerator();
                    // The generator is called without a session or object, and its string result
                    // becomes the new row's primary key.
                    String uuid = (String) generator.generate(null, null);
                    // The new priority belongs to the loaded workflow w and takes the order parsed
                    // from pno[0]. The description is left null when the form did not send one.
                    s.save(new Priority(uuid, priority[0], description != null ? description[0] : null, idx, new Integer(0), w));
                    s.flush();
                }
                tr.commit();
            } catch (Exception e) {
                // Rollback covers both the updates to existing priorities and the insert of a new
                // one, since all of them share this transaction.
                tr.rollback();
                throw new GranException(e);
            } finally {
                s.close();
            }

        } catch (Exception e) {
            // Any failure, including one from the inner catch, reaches the caller wrapped with an
            // extra update-failed message.
            throw new GranException(e, "Priorities update faild");
        }
    }

    /**
     * Only the name changes. The loaded workflow is dirty-checked, so the new name is written when
     * commit flushes the session, with no explicit flush.
     */
    public void setWorkflowNameImpl(String wfId, String name) throws GranException {
        log.debug("setWfName called");
        try {
            Session s = Config.getInstance().getSessionFactory().openSession();
            Transaction tr = s.beginTransaction();
            try {
                Workflow w = (Workflow) s.load(Workflow.class, wfId);
                w.setName(name);
                tr.commit();
            } catch (Exception e) {
                tr.rollback();
                throw new GranException(e);
            } finally {
                s.close();
            }
        } catch (Exception e) {
            throw new GranException(e);
        }
    }

    /**
     * Returns a <code>Collection</code> of <code>Resolution</code>
     * available for specified <code>Mstatus</code>
     */
    public Collection availableResolutionListImpl(String mstatusid,
                                                  Collection exceptions)
            throws GranException {


        // Returns the Resolution rows whose mstatus column equals the given id string. The empty
        // ArrayList is only a default and is replaced by the query result when the query succeeds.
        try {
            log.debug("available Resolutions called mstatusid=" + mstatusid);

            Collection ret = new ArrayList();

            Session s = Config.getInstance().getSessionFactory().openSession();
            try {

                ret = s.find("from r in class gran.model.Resolution where r.mstatus=?",
                        mstatusid, Hibernate.STRING);


            } catch (Exception e) {
                // The inner GranException is caught again by the outer catch and wrapped a second
                // time.
                throw new GranException(e);
            } finally {
                s.close();
            }

            return ret;

        } catch (Exception e) {
            throw new GranException(e);
        }


    }


    /**
     * Returns a <code>Collection</code> of <code>Status</code>
     * available for specified <code>Workflow</code>
     */
    public Collection availableStatesImpl(String wfid,
                                          Collection exceptions)
            throws GranException {
        // Same pattern as availableResolutionListImpl: one query for Status rows whose workflow
        // column matches wfid, returned as the query result itself.
        try {
            log.debug("availableStates called");
            Collection ret = new ArrayList();

            Session s = Config.getInstance().getSessionFactory().openSession();
            try {

                ret = s.find("from s in class gran.model.Status where s.workflow=? ",
                        wfid, Hibernate.STRING);


            } catch (Exception e) {
                throw new GranException(e);
            } finally {
                s.close();
            }
            return ret;
        } catch (Exception e) {
            throw new GranException(e);
        }
    }


    /**
     * Maps status ids to "status name (workflow name)" for the task
     * and its ancestors
     */
    public HashMap availableStatesMapImpl(String taskid,
                                          HashMap rval) throws GranException {
        // getTaskIdChain supplies the ids to search, which per the method's documentation are the
        // task and its ancestors. One query runs per id in a single session. Every status found is
        // keyed by its id in one map, so the result merges states from the workflows of every task
        // in the chain.
        try {
            log.debug("availableStatesMap called");
            HashMap ret = new HashMap();
            java.util.List taskids;
            Session s = Config.getInstance().getSessionFactory().openSession();
            try {
                taskids = AdapterManager.getInstance().getTaskAdapterManager().getTaskIdChain(null, taskid);
                Iterator iter = taskids.iterator();
                while (iter.hasNext()) {
                    // The query joins Status, Workflow and Task and filters on the workflow's
                    // task, so each row is a status id, status name and workflow name.
                    Collection c = s.find("select s.id, s.name, w.name from s in class gran.model.Status, w in class gran.model.Workflow, t in class gran.model.Task where s.workflow=w.id and w.task=t.id and w.task=?",
                            iter.next(), Hibernate.STRING);
                    Iterator iter_c = c.iterator();
                    while (iter_c.hasNext()) {
                        Object[] o = (Object[]) iter_c.next();
                        String statusid = (String) o[0];
                        String statusname = (String) o[1];
                        String workflowname = (String) o[2];
                        // Example: status s1 named Open in workflow Bugs gives the entry s1 mapped
                        // to "Open (Bugs)". A HashMap keeps no order, and a repeated status id
                        // keeps only the last value put.
                        ret.put(statusid, statusname + " (" + workflowname + ")");
                    }
                }
            } catch (Exception e) {
                throw new GranException(e);
            } finally {
                s.close();
            }
            return ret;
        } catch (Exception e) {
            throw new GranException(e);
        }
    }


    /**
     * Maps resolution ids to "resolution name (workflow name)" for the task
     * and its ancestors
     */
    public HashMap availableResolutionsMapImpl(String taskid,
                                               HashMap rval) throws GranException {
        // Works like availableStatesMapImpl, but walks from Resolution to Mstatus to Workflow to
        // Task. Each resolution is therefore labelled with the workflow that owns its Mstatus.
        try {
            log.debug("availableResolutionsMap called");
            HashMap ret = new HashMap();
            java.util.List taskids;
            Session s = Config.getInstance().getSessionFactory().openSession();
            try {
                taskids = AdapterManager.getInstance().getTaskAdapterManager().getTaskIdChain(null, taskid);
                Iterator iter = taskids.iterator();

                while (iter.hasNext()) {

                    Collection c = s.find("select r.id, r.name, w.name  " +
                            "from r in class gran.model.Resolution, " +
                            "m in class gran.model.Mstatus, w in class gran.model.Workflow," +
                            " t in class gran.model.Task where r.mstatus=m.id and m.workflow=w.id and w.task=t.id and w.task=? ",
                            iter.next(), Hibernate.STRING);
                    Iterator iter_c = c.iterator();
                    while (iter_c.hasNext()) {
                        Object[] o = (Object[]) iter_c.next();
                        String res_id = (String) o[0];
                        String res_name = (String) o[1];
                        String workflow_name = (String) o[2];
                        // Example: resolution r1 named Fixed under a workflow named Bugs gives r1
                        // mapped to "Fixed (Bugs)".
                        ret.put(res_id, res_name + " (" + workflow_name + ")");

                    }
                }
            } catch (Exception e) {
                throw new GranException(e);
            } finally {
                s.close();
            }
            return ret;
        } catch (Exception e) {
            throw new GranException(e);
        }
    }


    /**
     * Creates a Status with the given name, start and finish values and colour in the loaded
     * workflow. It returns the generated id, so the caller can refer to the new state. Any failure
     * rolls back and throws, so a null id is never returned.
     */
    public String addStateImpl(String stateName, Integer start, Integer finish,
                               String wfId, String color, String rval)
            throws GranException {
        try {
            log.debug("newState called");
            Session s = Config.getInstance().getSessionFactory().openSession();
            Transaction tr = s.beginTransaction();
            String id = null;
            try {
                UUIDHexGenerator generator = new UUIDHexGenerator();
                id = (String) generator.generate(null, null);
                Workflow w = (Workflow) s.load(Workflow.class,
                        wfId);
                s.save(new Status(id, stateName, start, finish, w, color));
                tr.commit();
            } catch (Exception e) {
                tr.rollback();
                throw new GranException(e);
            } finally {
                s.close();
            }
            return id;
        } catch (Exception e) {
            throw new GranException(e);
        }
    }

    /**
     * Same all-or-nothing batch delete as deletePrioritiesImpl, applied to Status rows. The first
     * failing id rolls back the whole batch and names that state in the error.
     */
    public void deleteStatusesImpl(String[] slist)
            throws GranException {
        log.debug("deleteStatuses called");
        if (slist == null) return;

        try {
            Session s = Config.getInstance().getSessionFactory().openSession();
            try {
                Transaction tr = s.beginTransaction();
                for (int i = 0; i < slist.length; i++) {
                    Status sbean = null;
                    try {
                        sbean = (Status) s.load(Status.class, slist[i]);
                        s.delete(sbean);
                        s.flush();
                    } catch (Exception ie) {
                        tr.rollback();
                        throw new GranException("State " + (sbean != null ? sbean.getName() : slist[i]) + " could not be deleted");
                    }
                }
                tr.commit();
            } finally {
                s.close();
            }
        } catch (Exception e) {
            throw new GranException(e.getMessage());
        }
    }

    /**
     * Start and finish are flags. Only the value 1 sets a flag, while null, 0 or any other number
     * clears it. Example: start 1 and finish null make the state a start state and clear its
     * finish flag. The name and colour are overwritten each time, even with null.
     */
    public void editStateImpl(String stateId, String name, Integer start,
                              Integer finish, String color) throws GranException {
        log.debug("editState called");
        try {
            Session s = Config.getInstance().getSessionFactory().openSession();
            Transaction tr = s.beginTransaction();
            try {
                Status sbean = (Status) s.load(Status.class,
                        stateId);
                if (start != null && start.intValue() == 1)
                    sbean.makeStart();
                else sbean.resetStart();
                if (finish != null && finish.intValue() == 1)
                    sbean.makeFinish();
                else sbean.resetFinish();
                sbean.setName(name);
                sbean.setColor(color);
                s.flush();
                tr.commit();
            } catch (Exception e) {
                tr.rollback();
                throw new GranException(e);
            } finally {
                s.close();
            }
        } catch (Exception e) {
            throw new GranException(e);
        }
    }

    /**
     * Creates an Mstatus in the given workflow and returns its generated id. isdefault is parsed
     * as an integer, and null or empty means 0. A non-numeric value throws inside the transaction
     * and is rolled back before anything is saved.
     */
    public String addMessageTypeImpl(String wfid,
                                     String type,
                                     String desc,
                                     String isdefault,
                                     String rval) throws GranException {
        log.debug("addMessageType('" + type + "','" + desc + "')");
        try {
            Session s = Config.getInstance().getSessionFactory().openSession();
            Transaction tr = s.beginTransaction();
            Integer idef = new Integer(0);
            String id = null;
            try {
                if (isdefault != null && isdefault.length() > 0) idef = new Integer(isdefault);
                UUIDHexGenerator generator = new UUIDHexGenerator();
                id = (String) generator.generate(null, null);
                Workflow workflow = (Workflow) s.load(Workflow.class,
                        wfid);
                s.save(new Mstatus(id, type, desc, workflow, idef));
                tr.commit();
            } catch (Exception e) {
                tr.rollback();
                throw new GranException(e);
            } finally {
                s.close();
            }
            return id;
        } catch (Exception e) {
            throw new GranException(e);
        }
    }


    /**
     * Same batch delete pattern for Mstatus rows. The Mprstatus cache is invalidated only after
     * the transaction committed, because the invalidate call sits after the finally block inside
     * the try.
     */
    public void deleteMessageTypesImpl(String[] mslist)
            throws GranException {
        log.debug("deleteMessageTypes called");
        if (mslist == null) return;

        try {
            Session s = Config.getInstance().getSessionFactory().openSession();
            try {
                Transaction tr = s.beginTransaction();
                for (int i = 0; i < mslist.length; i++) {
                    Mstatus msbean = null;
                    try {
                        msbean = (Mstatus) s.load(Mstatus.class, mslist[i]);
                        s.delete(msbean);
                        s.flush();
                    } catch (Exception ie) {
                        tr.rollback();
                        throw new GranException("Message type " + (msbean != null ? msbean.getName() : mslist[i]) + " could not be deleted");
                    }
                }
                tr.commit();
            } finally {
                s.close();
            }
            MprstatusCacheManager.getInstance().invalidate();
        } catch (Exception e) {
            throw new GranException(e.getMessage());
        }
    }

    /**
     * Deletes the Mprstatus rows for the given prstatus whose type is one of the three codes in
     * access_type, so the array needs at least three elements. A null mstatusname matches only
     * rows whose mstatus is null; otherwise only rows with that exact mstatus are matched. Rows of
     * other categories are kept.
     */
    private final void revoke(String mstatusname, String pname,
                              String[] access_type) throws GranException {
        log.debug("revokeMstatus called");
        try {
            Session s = Config.getInstance().getSessionFactory().openSession();
            Transaction tr = s.beginTransaction();
            try {
                Collection c = null;
                if (mstatusname == null) {
                    c = s.find("from m in class gran.model.Mprstatus where m.prstatus=? and m.mstatus is null and ( m.type=? or m.type=? or m.type=?) ",
                            new Object[]{pname, access_type[0], access_type[1], access_type[2]},
                            new Type[]{Hibernate.STRING, Hibernate.STRING, Hibernate.STRING, Hibernate.STRING});
                } else {
                    c = s.find("from m in class gran.model.Mprstatus where m.prstatus=? and m.mstatus=? and (m.type=? or m.type=? or m.type=?)",
                            new Object[]{pname, mstatusname, access_type[0], access_type[1], access_type[2]},
                            new Type[]{Hibernate.STRING, Hibernate.STRING, Hibernate.STRING, Hibernate.STRING, Hibernate.STRING});

                }
                // An empty result still commits, so revoking with nothing to remove is harmless
                // and still invalidates the cache.
                if (c != null && c.size() > 0) {
                    for (Iterator i = c.iterator(); i.hasNext();) {
                        s.delete(i.next());
                    }

                }
                tr.commit();
            } catch (Exception e) {
                tr.rollback();
                throw new GranException(e);
            } finally {
                s.close();
            }
            // The cache is cleared right after this commit, so later readers do not see the
            // removed grants.
            MprstatusCacheManager.getInstance().invalidate();
        } catch (Exception e) {
            throw new GranException(e);
        }

    }

    /**
     * Replaces the view grant of one prstatus on one Mstatus. All three view types are revoked
     * first, then at most one new Mprstatus row is saved, with name as its type. The revoke
     * commits in its own session before the save, so a failure while saving leaves the earlier
     * view grants removed.
     */
    public void grantViewImpl(String name, String pname,
                              String mstatusname)
            throws GranException {
        log.debug("grantViewImpl started");
        try {
            revoke(mstatusname, pname, new String[]{
                    _viewByAll, _viewByHandler, _viewBySubmitter});

            // A null mstatusname or an empty name turns the call into a pure revoke. Example: name
            // equal to the all-view code and mstatus m1 leaves exactly one view row for that
            // prstatus and m1.
            if (mstatusname != null && name != null && !name.equals("")) {
                Session s = Config.getInstance().getSessionFactory().openSession();
                Transaction tr = s.beginTransaction();
                try {
                    Prstatus prs = (Prstatus) s.load(Prstatus.class,
                            pname);
                    UUIDHexGenerator generator = new UUIDHexGenerator();
                    String id = (String) generator.generate(null, null);
                    s.save(new Mprstatus(id, name,
                            (Mstatus) s.load(Mstatus.class,
                                    mstatusname),
                            prs));
                    tr.commit();
                } catch (Exception e) {
                    tr.rollback();
                    throw new GranException(e);
                } finally {
                    s.close();
                }
            }
        } catch (Exception e) {
            throw new GranException(e);
        }
        // The cache is invalidated again here so that the newly saved grant is visible. This call
        // is skipped when anything above threw.
        MprstatusCacheManager.getInstance().invalidate();
    }

    /**
     * Same revoke-then-save sequence as grantViewImpl, using the three process type codes.
     */
    public void grantProcessImpl(String name, String pname,
                                 String mstatusname)
            throws GranException {
        log.debug("grantProcessImpl started");
        try {
            revoke(mstatusname, pname, new String[]{
                    _processByAll,
                    _processByHandler,
                    _processBySubmitter});

            // A null mstatusname or an empty name only revokes the process grants.
            if (mstatusname != null && name != null && !name.equals("")) {
                Session s = Config.getInstance().getSessionFactory().openSession();
                Transaction tr = s.beginTransaction();
                try {
                    Prstatus prs = (Prstatus) s.load(Prstatus.class,
                            pname);
                    UUIDHexGenerator generator = new UUIDHexGenerator();
                    String id = (String) generator.generate(null, null);
                    s.save(new Mprstatus(id, name,
                            (Mstatus) s.load(Mstatus.class,
                                    mstatusname),
                            prs));
                    tr.commit();
                } catch (Exception e) {
                    tr.rollback();
                    throw new GranException(e);
                } finally {
                    s.close();
                }
            }
        } catch (Exception e) {
            throw new GranException(e);
        }
        MprstatusCacheManager.getInstance().invalidate();
    }

    /**
     * Same revoke-then-save sequence as grantViewImpl, using the three mail type codes.
     */
    public void grantMailImpl(String name, String pname,
                              String mstatusname)
            throws GranException {
        log.debug("grantMailImpl started");
        try {
            revoke(mstatusname, pname, new String[]{
                    _mailByAll,
                    _mailByHandler,
                    _mailBySubmitter});

            // A null mstatusname or an empty name only revokes the mail grants.
            if (mstatusname != null && name != null && !name.equals("")) {
                Session s = Config.getInstance().getSessionFactory().openSession();
                Transaction tr = s.beginTransaction();
                try {
                    Prstatus prs = (Prstatus) s.load(Prstatus.class,
                            pname);
                    UUIDHexGenerator generator = new UUIDHexGenerator();
                    String id = (String) generator.generate(null, null);
                    s.save(new Mprstatus(id, name,
                            (Mstatus) s.load(Mstatus.class,
                                    mstatusname),
                            prs));
                    tr.commit();
                } catch (Exception e) {
                    tr.rollback();
                    throw new GranException(e);
                } finally {
                    s.close();
                }
            }
        } catch (Exception e) {
            throw new GranException(e);
        }
        MprstatusCacheManager.getInstance().invalidate();
    }

    /**
     * Collects every Mprstatus of the given type whose Mstatus belongs to workflow wfId. A caller
     * can then check a prstatus and Mstatus pair with a single map lookup.
     */
    public HashMap getMprstatusMapImpl(String wfId,
                                       String type,
                                       HashMap filtermap)
            throws GranException {
        log.debug("getMprstatusMap called");
        HashMap ret = new HashMap();
        try {

            Session s = Config.getInstance().getSessionFactory().openSession();
            try {

                // filtermap is unused. Each returned pair becomes a DualKey of prstatus id and
                // mstatus id mapped to "1", so lookups only test presence.
                Collection c = s.find("select mp.prstatus, mp.mstatus from mp in class gran.model.Mprstatus, m in class gran.model.Mstatus where mp.type=? and mp.mstatus = m.id and m.workflow=?",
                        new Object[]{type, wfId},
                        new Type[]{Hibernate.STRING, Hibernate.STRING}
                );

                Iterator iter = c.iterator();
                while (iter.hasNext()) {
                    Object[] o = (Object[]) iter.next();
                    // The select returns the associated entities, not ids, so each column is cast
                    // to its entity and its id is read while the session is still open.
                    Prstatus prs = (Prstatus) o[0];
                    Mstatus mstat = (Mstatus) o[1];
                    ret.put(new DualKey(prs.getId(), mstat.getId()), "1");
                }
            } catch (Exception e) {
                throw new GranException(e);
            } finally {
                s.close();
            }
        } catch (Exception e) {
            throw new GranException(e);
        }
        return ret;
    }

    /**
     * Returns the transitions of one Mstatus as a set of start and finish id pairs, for membership
     * tests.
     */
    public HashMap getTransitionMapImpl(String mstatusId, HashMap filtermap)
            throws GranException {
        log.debug("getTransitionMap called");
        HashMap ret = new HashMap();
        try {

            Session s = Config.getInstance().getSessionFactory().openSession();
            try {

                // The transition set is read inside the
                // open session, so lazy loading still works.
                Mstatus mstatus = (Mstatus)
                        s.load(Mstatus.class,
                        mstatusId);
                Set c = mstatus.getTransitionSet();
                Iterator iter = c.iterator();
                while (iter.hasNext()) {
                    Transition t = (Transition) iter.next();
                    Status state_start = t.getStart();
                    Status state_finish = t.getFinish();
                    // A key is only the start and finish ids, so two transitions with the same
                    // pair give one entry.
                    ret.put(new DualKey(state_start.getId(), state_finish.getId()), "1");
                }
            } catch (Exception e) {
                throw new GranException(e);
            } finally {
                s.close();
            }
        } catch (Exception e) {
            throw new GranException(e);
        }
        return ret;
    }

    /**
     * Same all-or-nothing batch delete for Resolution rows. The first failing id rolls back the
     * batch and names that resolution in the error.
     */
    public void deleteResolutionsImpl(String[] reslist) throws GranException {
        log.debug("deleteResolutions called");
        if (reslist == null) return;

        try {
            Session s = Config.getInstance().getSessionFactory().openSession();
            try {
                Transaction tr = s.beginTransaction();
                for (int i = 0; i < reslist.length; i++) {
                    Resolution resbean = null;
                    try {
                        resbean = (Resolution) s.load(
                                Resolution.class,
                                reslist[i]);
                        s.delete(resbean);
                        s.flush();
                    } catch (Exception ie) {
                        tr.rollback();
                        throw new GranException("Resolution " + (resbean != null ? resbean.getName() : reslist[i]) + " could not be deleted");
                    }
                }
                tr.commit();
            } finally {
                s.close();
            }
        } catch (Exception e) {
            throw new GranException(e.getMessage());
        }
    }

    /**
     * Ensures the Mstatus has a transition from startid that ends at finishid. When one or more
     * exist, only the first one returned gets its finish status replaced. When none exist, a new
     * transition is added.
     */
    public void updateTransitionImpl(String mstatusid, String startid, String finishid)
            throws GranException {
        log.debug("updateTransitions called");
        try {
            Session s = Config.getInstance().getSessionFactory().openSession();
            Transaction tr = s.beginTransaction();
            try {
                Collection c = s.find("from t in class gran.model.Transition where t.mstatus=? and t.start=?",
                        new Object[]{mstatusid, startid},
                        new Type[]{Hibernate.STRING, Hibernate.STRING}
                );
                // The new transition is created through the workflow adapter manager with a null
                // id, not in this session. The flush and commit below then have nothing of their
                // own to write on this branch.
                if (c == null || c.isEmpty()) {
                    AdapterManager.getInstance().getWorkflowAdapterManager()
                            .addTransition(mstatusid, null, startid, finishid);
                } else {
                    Iterator iter = c.iterator();
                    Transition t = (Transition) iter.next();
                    Status finishstatus = (Status)
                            s.load(Status.class,
                            finishid);
                    // The loaded transition is dirty-checked, so setting the finish status is
                    // enough; the flush writes the change.
                    t.setFinish(finishstatus);
                }

                s.flush();
                tr.commit();
            } catch (Exception e) {
                tr.rollback();
                throw new GranException(e);
            } finally {
                s.close();
            }
        } catch (Exception e) {
            // Failures from either branch are wrapped with a transitions-update message.
            throw new GranException(e, "Transitions update failed");
        }


    }

    /**
     * A null or empty name keeps the current name. The description is always overwritten, even
     * with null. isdefault is parsed as an integer and falls back to 0 when blank, while
     * non-numeric text throws and rolls back.
     */
    public void updateMstatusImpl(String mstatusid, String name, String descrip, String isdefault)
            throws GranException {

        log.debug("updateMstatuses called");
        try {
            Session s = Config.getInstance().getSessionFactory().openSession();
            Transaction tr = s.beginTransaction();
            try {
                Mstatus mstat = (Mstatus)
                        s.load(Mstatus.class,
                        mstatusid);
                if (name != null && !name.equals("")) mstat.setName(name);
                mstat.setDescription(descrip);
                if (isdefault != null && isdefault.length() > 0) {
                    mstat.setIsdefault(new Integer(isdefault));
                } else {
                    mstat.setIsdefault(new Integer(0));
                }

                s.flush();
                tr.commit();
            } catch (Exception e) {
                tr.rollback();
                throw new GranException(e);
            } finally {
                s.close();
            }

        } catch (Exception e) {
            throw new GranException(e, "Mstatus update faild");
        }

    }


    /**
     * Returns the id of a status in the workflow whose isstart column is 1, or null when there is
     * none. The query has no ordering, so with several start states the one returned is whichever
     * the query yields first.
     */
    public String getStartStatusImpl(String wfId, String rval)
            throws GranException {
        try {
            log.debug("getStartState called");
            String ret = null;
            Session s = Config.getInstance().getSessionFactory().openSession();
            try {
                Collection c =
                        s.find("select s.id " +
                                "from s in class gran.model.Status where s.workflow=? and " +
                                "s.isstart=1", new Object[]{wfId},
                                new Type[]{Hibernate.STRING});
                if (c.size() > 0) {
                    Iterator iter = c.iterator();
                    ret = (String) iter.next();
                }

            } catch (Exception e) {
                throw new GranException(e);
            } finally {
                s.close();
            }
            return ret;
        } catch (Exception e) {
            throw new GranException(e);
        }
    }

    /**
     * Returns a <code>Collection</code> of <code>Workflow</code>
     * available for a task (with ancestors included)
     */
    public Collection availableWorkflowListImpl(String taskid, Collection exceptions) throws GranException {
        try {
            log.debug("availableWorkflowList called");
            List ret = new ArrayList();
            Session s = Config.getInstance().getSessionFactory().openSession();

            try {
                java.util.List v;
                v = AdapterManager.getInstance().getTaskAdapterManager().getTaskIdChain(null, taskid);
                for (Iterator iter = v.iterator(); iter.hasNext();) {
                    Collection c = s.find("from w in class gran.model.Workflow where w.task=?", iter.next(), Hibernate.STRING);
                    ret.addAll(c);
                }
            } catch (Exception e) {
                throw new GranException(e);
            } finally {
                s.close();
            }
            return ret;
        } catch (Exception e) {
            throw new GranException(e);
        }
    }


    /**
     * Creates a workflow with the given name under the loaded task and returns its generated id. A
     * failure rolls back and throws, so no id is returned for a workflow that was not saved.
     */
    public String addWorkflowImpl(String taskid,
                                  String wfname,
                                  String rval
                                  ) throws GranException {
        log.debug("addWorkflow called");
        try {
            Session s = Config.getInstance().getSessionFactory().openSession();
            Transaction tr = s.beginTransaction();
            String id = null;
            try {
                UUIDHexGenerator generator = new UUIDHexGenerator();
                id = (String) generator.generate(null, null);
                Task t = (Task) s.load(Task.class,
                        taskid);
                s.save(new Workflow(id, wfname, t));
                tr.commit();
            } catch (Exception e) {
                tr.rollback();
                throw new GranException(e);
            } finally {
                s.close();
            }
            return id;
        } catch (Exception e) {
            throw new GranException(e);
        }
    }

    /**
     * Same batch delete pattern for Workflow rows. Any failing id rolls back every workflow
     * deleted earlier in the call.
     */
    public void deleteWorkflowsImpl(String[] wflist)
            throws GranException {
        log.debug("deleteWorkflows called");
        if (wflist == null) return;

        try {
            Session s = Config.getInstance().getSessionFactory().openSession();
            try {
                Transaction tr = s.beginTransaction();
                for (int i = 0; i < wflist.length; i++) {
                    Workflow wfbean = null;
                    try {
                        wfbean = (Workflow) s.load(Workflow.class, wflist[i]);
                        s.delete(wfbean);
                        s.flush();
                    } catch (Exception ie) {
                        tr.rollback();
                        throw new GranException("Workflow " + (wfbean != null ? wfbean.getName() : wflist[i]) + " could not be deleted");
                    }
                }
                tr.commit();
            } finally {
                s.close();
            }
        } catch (Exception e) {
            throw new GranException(e.getMessage());
        }
    }

    /**
     * A caller may pass its own id. A null id gets a generated one, which lets
     * updateTransitionImpl ask for a new transition without choosing a key. The start status,
     * finish status and Mstatus are all loaded in this session before the Transition is saved.
     */
    public void addTransitionImpl(String mstatusid, String id, String startid, String finishid) throws GranException {
        log.debug("Add Transition " + mstatusid + ":" + startid + "->" + finishid);
        try {
            if (id == null) {
                UUIDHexGenerator generator = new UUIDHexGenerator();
                id = (String) generator.generate(null, null);
            }
            Session s = Config.getInstance().getSessionFactory().openSession();
            Transaction tr = s.beginTransaction();
            try {
                Status start = (Status)
                        s.load(Status.class,
                        startid);
                Status finish =
                        (Status) s.load(Status.class,
                                finishid);
                Mstatus mstatus =
                        (Mstatus) s.load(Mstatus.class,
                                mstatusid);
                Transition t = new Transition(id, start, finish, mstatus);
                s.save(t);
                tr.commit();
            } catch (Exception e) {
                tr.rollback();
                throw new GranException(e);
            } finally {
                s.close();
            }
        } catch (Exception e) {
            throw new GranException(e);
        }
    }

    /**
     * Deletes only the first transition found for the Mstatus and start status. No match commits
     * without change, and any other transitions with that start are kept.
     */
    public void deleteTransitionImpl(String mstatusid, String startid) throws GranException {
        log.debug("deleteTransitionImpl Called");
        try {
            Session s = Config.getInstance().getSessionFactory().openSession();
            Transaction tr = s.beginTransaction();
            try {

                Collection c = s.find("from t in class gran.model.Transition where t.mstatus=? and t.start=?",
                        new Object[]{mstatusid, startid},
                        new Type[]{Hibernate.STRING, Hibernate.STRING}
                );
                if (c != null && !c.isEmpty()) {
                    Iterator iter = c.iterator();
                    Transition t = (Transition) iter.next();
                    s.delete(t);
                }
                tr.commit();
            } catch (Exception e) {
                tr.rollback();
                throw new GranException(e);
            } finally {
                s.close();
            }
        } catch (Exception e) {
            throw new GranException(e);
        }

    }

    /**
     * Creates a Resolution under the loaded Mstatus, with the default flag parsed from isdefault
     * or 0 when blank. The generated id is not returned to the caller.
     */
    public void addResolutionImpl(String mstatusid, String name, String isdefault) throws GranException {
        log.debug("addResolution called");
        try {
            Session s = Config.getInstance().getSessionFactory().openSession();
            Transaction tr = s.beginTransaction();
            String id = null;
            try {
                UUIDHexGenerator generator = new UUIDHexGenerator();
                id = (String) generator.generate(null, null);
                Integer idef = new Integer(0);
                if (isdefault != null && isdefault.length() > 0)
                    idef = new Integer(isdefault);
                Mstatus w = (Mstatus)
                        s.load(Mstatus.class,
                        mstatusid);
                s.save(new Resolution(id, name, w, idef));
                tr.commit();
            } catch (Exception e) {
                tr.rollback();
                throw new GranException(e);
            } finally {
                s.close();
            }
        } catch (Exception e) {
            throw new GranException(e);
        }

    }

    /**
     * Unlike updateMstatusImpl, the name is always set, even when null or empty. The default flag
     * follows the same rule: parsed when present, otherwise 0.
     */
    public void updateResolutionImpl(String resid, String name, String isdefault)
            throws GranException {

        log.debug("updateResolutionName called");

        try {
            Session s = Config.getInstance().getSessionFactory().openSession();
            Transaction tr = s.beginTransaction();
            try {

                Resolution res = (Resolution)
                        s.load(Resolution.class,
                        resid);
                res.setName(name);

                if (isdefault != null && isdefault.length() > 0) {
                    res.setIsdefault(new Integer(isdefault));
                } else {
                    res.setIsdefault(new Integer(0));
                }

                s.flush();
                tr.commit();
            } catch (Exception e) {
                tr.rollback();
                throw new GranException(e);
            } finally {
                s.close();
            }
        } catch (Exception e) {
            throw new GranException(e);
        }
    }


    /**
     * Returns a <code>Collection</code> of <code>Mstatus</code>
     * available for the <code>Workflow</code>
     */
    public Collection getMstatusListImpl(String wfid, Collection exceptions) throws GranException {
        log.debug("getMstatusList called");
        Collection ret = new ArrayList();
        try {
            Session s = Config.getInstance().getSessionFactory().openSession();
            try {
                ret = s.find("from m in class gran.model.Mstatus where m.workflow=?", wfid, Hibernate.STRING);

            } catch (Exception e) {
                throw new GranException(e);
            } finally {
                s.close();
            }
            return ret;
        } catch (Exception e) {
            throw new GranException(e);
        }
    }

    /**
     * updatePrioritiesImpl calls this through the adapter manager and reads the id, name,
     * description and order of each returned priority after this session has closed.
     */
    public Collection getPriorityListImpl(String workflowid, Collection exceptions) throws GranException {
        log.debug("getPriorityList called");
        Collection ret = new ArrayList();
        try {
            Session s = Config.getInstance().getSessionFactory().openSession();
            try {
                ret = s.find("from p in class gran.model.Priority where p.workflow=?", workflowid, Hibernate.STRING);
                // Touch the properties so they are loaded before the session closes
                Iterator iter = ret.iterator();
                while (iter.hasNext()) {
                    Priority miter = (Priority) iter.next();
                    miter.getId();
                    miter.getOrder();
                    miter.getName();
                    miter.getDescription();
                }
            } catch (Exception e) {
                throw new GranException(e);
            } finally {
                s.close();
            }
            return ret;
        } catch (Exception e) {
            throw new GranException(e);
        }
    }

    /**
     * Maps priority ids to names for one workflow. The query sorts by order descending, but a
     * HashMap does not keep insertion order, so the map carries no ordering.
     */
    public HashMap getPriorityMapImpl(String workflowid, HashMap filtermap) throws GranException {
        log.debug("getPriorityMap called");
        HashMap ret = new HashMap();
        try {
            Session s = Config.getInstance().getSessionFactory().openSession();
            try {
                Collection tmp = s.find("select p.id, p.name from p in class gran.model.Priority where p.workflow=? order by p.order desc",
                        workflowid, Hibernate.STRING);
                Iterator i = tmp.iterator();
                while (i.hasNext()) {
                    Object[] o = (Object[]) i.next();
                    ret.put((String) o[0], (String) o[1]);
                }
            } catch (Exception e) {
                throw new GranException(e);
            } finally {
                s.close();
            }
        } catch (Exception e) {
            throw new GranException(e);
        }
        return ret;
    }


    /**
     * Returns the resolutions of one Mstatus sorted by name, keeping the order of the query.
     */
    public Collection getResolutionListImpl(String id, Collection exceptions)
            throws GranException {
        log.debug("getResolutionList called");
        Collection ret = new ArrayList();
        try {
            Session s = Config.getInstance().getSessionFactory().openSession();
            try {
                ret = s.find("from r in class gran.model.Resolution where r.mstatus=? order by r.name",
                        id, Hibernate.STRING);

            } catch (Exception e) {
                throw new GranException(e);
            } finally {
                s.close();
            }
            return ret;
        } catch (Exception e) {
            throw new GranException(e);
        }
    }

    /**
     * Returns only the Mstatus id strings of a workflow, not entities. The finally block closes
     * the session after the result is computed, and plain strings need no session to be read.
     */
    public Collection getMstatusImpl(String id, Collection exceptions) throws GranException {
        log.debug("getMstatus called");
        try {
            Session s = Config.getInstance().getSessionFactory().openSession();
            try {
                return s.find("select m.id from m in class gran.model.Mstatus where m.workflow=?", id, Hibernate.STRING);

            } catch (Exception e) {
                throw new GranException(e);
            } finally {
                s.close();
            }

        } catch (Exception e) {
            throw new GranException(e);
        }
    }

    /**
     * Maps message type ids to "message type name (workflow name)" for
     * the workflows available to the task
     */
    public HashMap availableMstatusMapImpl(String taskid,
                                           HashMap rval) throws GranException {
        try {
            log.debug("availableMstatusMap called taskid=" + taskid);
            HashMap ret = new HashMap();
            Collection workflows =
                    AdapterManager.getInstance().getWorkflowAdapterManager().availableWorkflowList(taskid);
            Iterator iter = workflows.iterator();
            while (iter.hasNext()) {
                Workflow wf = (Workflow) iter.next();
                Collection mstats =
                        AdapterManager.getInstance().getWorkflowAdapterManager().getMstatusList(wf.getId());
                Iterator iter_m = mstats.iterator();
                while (iter_m.hasNext()) {
                    Mstatus mst = (Mstatus) iter_m.next();
                    ret.put(mst.getId(), mst.getName() + " (" + wf.getName() + ")");
                }
            }
            return ret;
        } catch (Exception e) {
            throw new GranException(e);
        }
    }
}
