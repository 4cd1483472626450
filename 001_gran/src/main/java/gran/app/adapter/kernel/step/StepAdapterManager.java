package gran.app.adapter.kernel.step;

import gran.exception.GranException;

import java.util.Collection;
import java.util.Iterator;

/**
 * The step manager class
 * This class passes the processing of steps, returning list of availiable
 * mstatuses, messages and recipients, and sending notifications to every
 * registered step adapter.
 */

public class StepAdapterManager {
  /**
   * Adapters in iteration order; each must implement StepAdapter.
   */
  private Collection msa;

  /** Method for invoking all kernel methods of step engine
   *  @param mstatusId - the mstatus identifier
   *  @param taskId - the task identifier
   *  @param userId - the user identifier
   *  @param handlerId - the handler identifier
   *  @param resolutionId - the resolution identifier
   */
  public void step(String mstatusId, String taskId, String userId, String handlerId, String resolutionId) throws GranException {
    Iterator it = msa.iterator();
    while (it.hasNext()) {
      ((StepAdapter) it.next()).stepImpl(mstatusId, taskId, userId, handlerId, resolutionId);
    }
  }

  /** Method for invoking listMessages kernel method of step engine
   *  @param taskId - the task identifier
   *  @param userId - the user identifier
   *  @return Collection - list of messages
   */
  public Collection listMessages(String taskId, String userId) throws GranException {
    Iterator it = msa.iterator();
    Collection res = null;
    while (it.hasNext()) {
      res = ((StepAdapter) it.next()).listMessagesImpl(taskId, userId, res);
    }
    return res;
  }

  /** Method for invoking getAllowedMsgRecipient kernel method of step engine
   *  @param taskId - the task identifier
   *  @param mstatusId - the mstatus identifier
   *  @return Collection - list of possible users for messages
   */
  public Collection getAllowedMsgRecepient(String taskId, String mstatusId) throws GranException {
    Iterator it = msa.iterator();
    Collection res = null;
    while (it.hasNext()) {
      res = ((StepAdapter) it.next()).getAllowedMsgRecepientImpl(taskId, mstatusId, res);
    }
    return res;
  }

  /** Method for invoking sendNotification kernel method of step engine
   *  @param messageId - the message identifier
   *  @param taskId - the task identifier
   *  @param userId - the user identifier
   *  @param operation - the send mode
   */
  public void sendNotification(String messageId, String taskId, String userId, boolean operation) throws GranException {
    Iterator it = msa.iterator();
    while (it.hasNext()) {
      ((StepAdapter) it.next()).sendNotificationImpl(messageId, taskId, userId, operation);
    }
  }

  /** Method for invoking availableMstatus kernel method of step engine
   *  @param taskId - the task identifier
   *  @param userId - the user identifier
   *  @return Colection - a list of availiable mstatus array
   */
  public Collection availableMstatus(String taskId, String userId) throws GranException {
    Iterator it = msa.iterator();
    Collection res = null;
    while (it.hasNext()) {
      res = ((StepAdapter) it.next()).availableMstatusImpl(taskId, userId, res);
    }
    return res;
  }


  /**
   * The collection is stored as given, not copied, so later changes to it affect dispatch.
   */
  public StepAdapterManager(Collection msa) {
    this.msa = msa;
  }
}
