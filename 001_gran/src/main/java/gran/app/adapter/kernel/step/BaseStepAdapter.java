/*
 * Moves a task along its workflow and decides, per user, which workflow actions (mstatuses) they
 * may run, which messages they may see, who may receive mail about a task and which filter
 * notifications go out. stepImpl follows a Transition from the task's current status, in one
 * Hibernate transaction, and then sets the handler, resolution and dates. The read methods take
 * the task from TaskCacheManager and the user's prstatus from UserCacheManager. They look up the
 * Mprstatus permission codes for that prstatus and mstatus, and pass them to getUserAbilities with
 * the VIEW, PROCESS or MAIL action. Each method that opens a session closes it in a finally block.
 */
package gran.app.adapter.kernel.step;

import cirrus.hibernate.Hibernate;
import cirrus.hibernate.Session;
import cirrus.hibernate.Transaction;
import cirrus.hibernate.type.Type;

import gran.app.Config;
import gran.app.I18n;
import gran.app.adapter.AdapterManager;
import gran.app.filter.FValue;
import gran.app.filter.MessageList;
import gran.app.filter.TaskList;
import gran.app.task.MstatusHandlerResolutionListItem;
import gran.cache.MprstatusCacheManager;
import gran.cache.TaskCacheItem;
import gran.cache.TaskCacheManager;
import gran.cache.UserCacheManager;
import gran.exception.GranException;
import gran.model.Message;
import gran.model.Mstatus;
import gran.model.Notification;
import gran.model.Resolution;
import gran.model.Status;
import gran.model.Task;
import gran.model.User;
import gran.tools.Logger;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The standard GRAN step adapter
 */
public class BaseStepAdapter implements StepAdapter {
  /**
   * Permission codes held in an Mprstatus list, which getUserAbilities compares with equals. The
   * three "all" codes grant the action to anyone, the HANDLER codes only when the user is the
   * task's handler, and the SUBMITTER codes only when the user submitted the task.
   */
  private static String _processByAll = "A";
  private static String _processByHandler = "PROCESS_HANDLER";
  private static String _processBySubmitter = "PROCESS_SUBMITTER";
  private static String _viewByAll = "V";
  private static String _viewByHandler = "VIEW_HANDLER";
  private static String _viewBySubmitter = "VIEW_SUBMITTER";
  private static String _mailByAll = "M";
  private static String _mailByHandler = "MAIL_HANDLER";
  private static String _mailBySubmitter = "MAIL_SUBMITTER";

  /**
   * Action selectors for getUserAbilities; each one picks which trio of codes above is checked.
   */
  private static final int VIEW = 0;
  private static final int PROCESS = 1;
  private static final int MAIL = 2;

  private static Logger log = new Logger("gran.app.adapter.kernel.step.BaseStepAdapter");

  /** The method for initialize the adapter
   *  @return boolean - the resut of initialize
   */
  public boolean init() {
    return true;
  }

  /** Gets the adapter description
   *  @return String
   */
  public String getDescription() {
    return "Base Step Kernel Adapter";
  }

  /** The only one method gives possibility to change status of task
   *  to next one
   *  @param mstatusId - the mstatus identifier
   *  @param taskId - the changed task
   *  @param userId - we need to know who does it
   *  @param handlerId - the new handler identifier
   *  @param resolutionId - the resolution identifier
   */
  public void stepImpl(String mstatusId, String taskId, String userId, String handlerId, String resolutionId) throws GranException {
    log.debug("step called");
    String nextStatusId = null;
    Status status = null;
    Session session = null;
    Transaction t = null;
    Task task;
    User user, handler;
    Resolution resolution = null;

    try {
      log.debug("step called");
      log.assertVal(mstatusId != null, "mstatus is null");
      log.assertVal(taskId != null, "task is null");
      log.assertVal(userId != null, "user is null");

      // One session and one transaction cover every load and change below, so status, handler,
      // resolution and dates commit together or not at all.
      session = Config.getInstance().getSessionFactory().openSession();
      t = session.beginTransaction();

      try {
        task = (Task) session.load(Task.class, taskId);
        user = (User) session.load(User.class, userId);
        // Finds the finish status of transitions that start at the task's current status and are
        // triggered by this mstatus. Only the first row is used, so when several transitions
        // match, the order the query returns decides.
        List rs = session.find("select t.finish from t in class gran.model.Transition where t.start=? and t.mstatus=?", new Object[] { task.getStatus().getId(), mstatusId }, new Type[] { Hibernate.STRING, Hibernate.STRING });
        if (rs.size() > 0) {
          log.debug("result set has data");
          nextStatusId = ((Status) rs.get(0)).getId();
        }
        if (resolutionId != null && resolutionId.length() != 0) {
          resolution = (Resolution) session.load(Resolution.class, resolutionId);
        }
        // the handler is loaded, and assigned below, only when the id is non-empty
        handler = (handlerId == null || handlerId.length() == 0) ? null : (User) session.load(User.class, handlerId);
        // With no matching transition the task keeps its status and status stays null, so the
        // finish and start rules below are skipped, while handler, resolution and update date are
        // still applied.
        if (nextStatusId != null) {
          status = (Status) session.load(Status.class, nextStatusId);
          task.setStatus(status);
        } else {
          log.debug("!!! nextstep = " + nextStatusId + " start step = " + task.getStatus().getId() + "mstatus = " + mstatusId);
        }
        log.debug("change status done");
        // The loaded resolution is set only if the mstatus lists a resolution with the same id.
        // Example: resolutionId "r2" with a resolution set {r1, r2} is applied; with {r1} the task
        // keeps its old resolution.
        if (resolutionId != null && resolutionId.compareTo("") != 0) {
          log.debug("Resolution is not null");
          if (mstatusId != null && mstatusId.compareTo("") != 0) {
            Mstatus mstatus = (Mstatus) session.load(Mstatus.class, mstatusId);
            Set reslst = mstatus.getResolutionSet();
            Iterator it = reslst.iterator();
            Resolution res = null;
            while (it.hasNext()) {
              res = (Resolution) it.next();
              if (res.getId().compareTo(resolutionId) == 0) {
                task.setResolution(resolution);
              }
            }
          }
        }
        if (handlerId != null && handlerId.compareTo("") != 0) {
          log.debug("Setting handler");
          task.setHandler(handler);
        }
        // Runs after the handler assignment, so entering a finish status clears even a handler
        // chosen in this call, and it stamps the close date.
        if (status != null && status.isFinish()) {
          task.setHandler(null);
          task.setClosedate(new Timestamp(System.currentTimeMillis()));
        }
        // Entering a start status without a chosen handler hands the task to the acting user; a
        // start status also reopens the task by clearing the close date below.
        if (status != null && status.isStart() && (handlerId == null || handlerId.compareTo("") == 0)) {
          task.setHandler(user);
        }
        if (status != null && status.isStart()) {
          task.setClosedate(null);
        }
        log.debug("updating date");
        task.setUpdatedate(new Timestamp(System.currentTimeMillis()));
        // Flush writes the changes before commit. Any failure in this block rolls the transaction
        // back and is rethrown wrapped in GranException.
        session.flush();
        t.commit();
      } catch (Exception e) {
        t.rollback();
        throw new GranException(e);
      } finally {
        session.close();
      }
    } catch (Exception e) {
      // Exceptions from the inner block, including the GranException it throws, are wrapped once
      // more here.
      throw new GranException(e);
    }
  }

  /**
   * Returns true when at least one code in mprsList grants the given action to userid, and false
   * for a null or empty list or an unknown action. Example: action PROCESS, list
   * [PROCESS_SUBMITTER], userid u1 and submitterid u1 give true; with submitterid u2 the result is
   * false. userid must be non-null because equals is called on it once a handler or submitter code
   * is met. A null handlerid just never matches.
   */
  private final boolean getUserAbilities(String userid, String handlerid, String submitterid, int action, Collection mprsList) throws GranException {
    boolean res = false;
    try {
      if (mprsList == null || mprsList.isEmpty()) {
        return res;
      }

      Iterator it = mprsList.iterator();
      String val = null;
      // The loop does not stop at the first match; res only ever moves from false to true.
      while (it.hasNext()) {
        val = (String) it.next();
        switch (action) {
          case VIEW:
            if (_viewByAll.equals(val)) {
              res = true;
            } else if (_viewByHandler.equals(val) && userid.equals(handlerid)) {
              res = true;
            } else if (_viewBySubmitter.equals(val) && userid.equals(submitterid)) {
              res = true;
            }
            break;
          case PROCESS:
            if (_processByAll.equals(val)) {
              res = true;
            } else if (_processByHandler.equals(val) && userid.equals(handlerid)) {
              res = true;
            } else if (_processBySubmitter.equals(val) && userid.equals(submitterid)) {
              res = true;
            }
            break;
          case MAIL:
            if (_mailByAll.equals(val)) {
              res = true;
            } else if (_mailByHandler.equals(val) && userid.equals(handlerid)) {
              res = true;
            } else if (_mailBySubmitter.equals(val) && userid.equals(submitterid)) {
              res = true;
            }
            break;
        }
      }
    } catch (Exception e) {
      throw new GranException(e);
    }
    return res;
  }

  /** Method for getting list of availiable step's for user
   *  @param taskId - current task
   *  @param userId - the user identifier
   *  @param mstatusList - result of the previous adapter
   *  @return Collection
   */
  public Collection availableMstatusImpl(String taskId, String userId, Collection mstatusList) throws GranException {
    try {
      log.debug("availableMstatus called taskid=" + taskId + " userid=" + userId);
      List result = new ArrayList();
      Task t = TaskCacheManager.getInstance().find(taskId).getTask();
      Session session = Config.getInstance().getSessionFactory().openSession();
      try {
        String handlerId = t.getHandler() != null ? t.getHandler().getId() : null;
        String submitterId = t.getSubmitter().getId();
        String userPrstatus = UserCacheManager.getInstance().find(userId).getUser().getPrstatus().getId();
        // Lists every mstatus whose transition starts at the task's current status, sorted by
        // name. These are the actions possible right now, before permissions are checked.
        List li = session.
            find("select m from m in class gran.model.Mstatus, tr in class gran.model.Transition, t in class gran.model.Task " +
            "where tr.start=t.status and tr.mstatus=m.id and t.id=? order by m.name", taskId, Hibernate.STRING);
        if (li != null) {
          MprstatusCacheManager cm = MprstatusCacheManager.getInstance();
          Iterator it = li.iterator();
          Mstatus o;
          while (it.hasNext()) {
            o = (Mstatus) it.next();
            // Only mstatuses the user may PROCESS for this task are kept. Each is returned with
            // its resolutions from the workflow adapter and with the users who could handle the
            // task after it.
            if (getUserAbilities(userId, handlerId, submitterId, PROCESS, cm.find(userPrstatus, o.getId()).getMprsList())) {
              result.
                  add(new MstatusHandlerResolutionListItem(o, AdapterManager.getInstance().getWorkflowAdapterManager().getResolutionList(o.getId()),
                  getHandlerList(o.getId(), taskId)));
            }
          }
          return result;
        }
      } catch (Exception e) {
        throw new GranException(e);
      } finally {
        session.close();
      }
      // Reached only when the query returns null, so the list comes back empty.
      return result;
    } catch (Exception e) {
      throw new GranException(e);
    }
  }

  /**
   * Returns ids of mstatuses that can be applied after mstatusId: t1 is a transition for
   * mstatusId, and t2 is any transition starting where t1 finishes. Example: if m1 moves status A
   * to B and m2 moves B to C, the result for m1 includes m2.
   */
  private final Collection getNextMstatuses(String mstatusId) throws GranException {
    try {
      Collection result = new ArrayList();
      Session session = Config.getInstance().getSessionFactory().openSession();
      try {
        return session.
            find("select m.id from m in class gran.model.Mstatus, t1 in class gran.model.Transition , t2 in class gran.model.Transition " +
            "where t1.mstatus=? and t2.mstatus=m.id and t1.finish=t2.start", mstatusId, Hibernate.STRING);
      } catch (Exception e) {
        throw new GranException(e);
      } finally {
        session.close();
      }
    } catch (Exception e) {
      throw new GranException(e);
    }
  }

  /**
   * Method for getting list of messages for user
   *
   * @param taskId - current task
   * @param userId - the user identifier
   * @param messagesList - result of the previous adapter
   * @return Collection
   */
  public Collection listMessagesImpl(String taskId, String userId, Collection messagesList) throws GranException {
    log.debug("listMessages called");
    Collection result = new ArrayList();
    Message mess = null;
    TaskCacheItem t = TaskCacheManager.getInstance().find(taskId);
    String handlerId = null;
    // With no handler, handlerId stays null and HANDLER codes cannot match.
    if (t.getTask().getHandler() != null) {
      handlerId = t.getTask().getHandler().getId();
    }
    String submitterId = t.getTask().getSubmitter().getId();
    String userPrstatusId = UserCacheManager.getInstance().find(userId).getUser().getPrstatus().getId();

    Iterator it = t.getMessages().iterator();
    while (it.hasNext()) {
      mess = (Message) it.next();
      // A message is kept when the user has VIEW rights for the mstatus that produced it. The
      // check uses the user's prstatus and whether the user is the task's handler or submitter.
      if (getUserAbilities(userId, handlerId, submitterId, VIEW, MprstatusCacheManager.getInstance().find(userPrstatusId, mess.getMstatus().getId()).getMprsList())) {
        result.add(mess);
      }
    }
    log.debug("listMessages done");
    return result;
  }

  /**
   * Reads from the database the Mprstatus type codes for the user's prstatus and the given
   * mstatus.
   */
  private final List getMprsList(String userId, String mstatusId) throws GranException {
    log.debug("getMprsList called");
    try {
      Session session = Config.getInstance().getSessionFactory().openSession();
      try {
        User u = UserCacheManager.getInstance().find(userId).getUser();
        return session.find("select mprs.type from mprs in class gran.model.Mprstatus" +
            " where mprs.prstatus=? and mprs.mstatus=?",
            new Object[] { u.getPrstatus().getId(), mstatusId },
            new Type[] { Hibernate.STRING, Hibernate.STRING });
      } catch (Exception e) {
        throw new GranException(e);
      } finally {
        session.close();
      }
    } catch (Exception e) {
      throw new GranException(e);
    }
  }

  /**
   * Builds the candidate handlers for a task once mstatusId is applied. A user from the ACL list
   * is added when, for some mstatus available after the step, their prstatus grants PROCESS with
   * some ACL user as handler.
   */
  private final Collection getHandlerList(String mstatusId, String taskId) throws GranException {
    log.debug("getHandlerList called");
    ArrayList al = new ArrayList();

    Collection lst = AdapterManager.getInstance().getACLAdapterManager().listAllowedUser(taskId);
    Collection cpy = new ArrayList();
    cpy.addAll(lst);

    String submitterId = TaskCacheManager.getInstance().find(taskId).getTask().getSubmitter().getId();
    MprstatusCacheManager cm = MprstatusCacheManager.getInstance();
    Iterator it = lst.iterator();
    String userId = null;
    String prstatusId = null;
    Collection nextMstatuses = getNextMstatuses(mstatusId);
    while (it.hasNext()) {
      userId = (String) it.next();
      prstatusId = UserCacheManager.getInstance().find(userId).getUser().getPrstatus().getId();
      Iterator ii = nextMstatuses.iterator();
      while (ii.hasNext()) {
        Collection mprsList = cm.find(prstatusId, (String) ii.next()).getMprsList();
        Iterator iii = cpy.iterator();
        while (iii.hasNext()) {
          // Each entry of cpy is tried as the would-be handler. Example: codes [PROCESS_HANDLER]
          // pass only when that entry equals userId, while an all-users code passes for every
          // entry, so the user is added once per entry and per next mstatus.
          if (getUserAbilities(userId, (String) iii.next(), submitterId, PROCESS, mprsList)) {
            al.add(userId);
          }
        }
      }
    }

    log.debug("getHandlerList done");
    return al;
  }

  public Collection getAllowedMsgRecepientImpl(String taskId, String mstatus, Collection cc) throws GranException {
    try {
      log.debug("getAllowedMsgRecipient called");
      Collection msgList = new ArrayList();
      // With an mstatus, ACL users are filtered by their MAIL rights for it; without one, the ACL
      // list is returned unfiltered.
      if (mstatus != null) {
        log.debug("mstatus=" + mstatus + " task=" + taskId);
        Task task = TaskCacheManager.getInstance().find(taskId).getTask();
        log.debug("taskid=" + task.getId());
        String handlerId = task.getHandler() != null ? task.getHandler().getId() : null;
        log.debug("handlerid=" + handlerId);
        Collection potential = AdapterManager.getInstance().getACLAdapterManager().listAllowedUser(task.getId());
        log.debug("potential.size=" + potential.size());
        Iterator it = potential.iterator();
        String prstatus, id;
        MprstatusCacheManager cm = MprstatusCacheManager.getInstance();
        while (it.hasNext()) {
          id = (String) it.next();
          prstatus = UserCacheManager.getInstance().find(id).getUser().getPrstatus().getId();
          log.debug("prstatusid=" + prstatus);
          Collection mprstatusList = cm.find(prstatus, mstatus).getMprsList();
          if (getUserAbilities(id, handlerId, task.getSubmitter().getId(), MAIL, mprstatusList)) {
            log.debug("add user " + id);
            msgList.add(id);
          }
        }
      } else {
        log.debug("mstatus is null, taskId=" + taskId);
        msgList = AdapterManager.getInstance().getACLAdapterManager().listAllowedUser(taskId);
      }
      log.debug("getAllowedMsgRecipient done");
      return msgList;
    } catch (Exception e) {
      throw new GranException(e);
    }
  }

  public void sendNotificationImpl(String messageId, String taskId, String userId, boolean operation) throws GranException {
    try {
      log.debug("sendNotificationImpl called");
      // Notifications that the filter adapter matches for this task and user. When the result is
      // null or empty, nothing is sent and no session is opened.
      Collection notificationList = AdapterManager.getInstance().getFilterAdapterManager().findNotification(taskId, userId);
      if (notificationList != null && !notificationList.isEmpty()) {
        Session session = Config.getInstance().getSessionFactory().openSession();
        Notification n;
        MessageList ml;
        TaskList tl;
        FValue fv;
        try {
          Iterator i = notificationList.iterator();
          while (i.hasNext()) {
            n = (Notification) i.next();
            ml = new MessageList(taskId, userId);
            tl = new TaskList(taskId, userId);
            fv = AdapterManager.getInstance().getFilterAdapterManager().getFValue(n.getFilter().getId());
            // With a message id, a notification is skipped when its filter rejects the message.
            if (messageId != null) {
              Message mess = (Message) session.load(Message.class, messageId);
              if (!ml.pass(mess, fv)) {
                continue;
              }
            }
            // The cached task must pass the same filter; operation is passed to TaskList.pass
            // unchanged.
            if (tl.pass(TaskCacheManager.getInstance().find(taskId), fv, true, operation)) {
              StringBuffer sb = new StringBuffer();
              // The text puts two localized fragments in the notified user's language around the
              // quoted filter name, followed by the quoted task name.
              sb.
                  append(I18n.getString(n.getUser(), "HTMLFilterNotifyAdapter.java.FMESSAGE1")).
                  append(" '").
                  append(n.getFilter().getName()).
                  append("' ").
                  append(I18n.getString(n.getUser(), "HTMLFilterNotifyAdapter.java.FMESSAGE2")).
                  append(" '").
                  append(n.getTask().getName()).
                  append('\'');
              AdapterManager.getInstance().getFilterNotifyAdapterManager().sendMsg(sb.toString(), n.getFilter().getId(), n.getUser().getId(), taskId);
              // Stops after the first notification that is sent, so one call sends at most one
              // message.
              break;
            }
          }
        } catch (Exception e) {
          throw new GranException(e);
        } finally {
          session.close();
        }
      }
    } catch (Exception e) {
      throw new GranException(e);
    }
  }
}
