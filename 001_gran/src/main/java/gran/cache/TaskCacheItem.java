package gran.cache;

import gran.app.Find;
import gran.app.adapter.AdapterManager;
import gran.app.adapter.kernel.udf.UDFAdapterManager;
import gran.exception.GranException;
import gran.model.Task;
import gran.tools.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents one task cache instance: the task's properties built by TaskCacheManager,
 * and the lists that are read on first access and dropped by the invalidate methods.
 */

public class TaskCacheItem {
  /**
   * Class level logging facility
   */
  private static Logger log = new Logger("gran.cache.TaskCacheItem");

  /**
   * Keys such as task_id, status_finish and the *_name fields come from TaskCacheManager.
   */
  private HashMap hash; // task properties, see TaskCacheManager

  private Task task;

  private Map childs; // child id -> child id

  private Collection users; // ids of users with access to this task

  private Collection messages;

  private Collection attachments;

  private Collection UDFs; // task fields with values

  private Collection filterUDFs; // task fields, for the filter columns

  private HashMap UDFValues; // udf id -> UDFValue

  private Integer countUDF;

  public TaskCacheItem(HashMap hash) {
    this.hash = hash;
  }

  public HashMap getHash() {
    return hash;
  }

  public String getProperty(String key) {
    return (String) hash.get(key);
  }

  public String getPriorityName() {
    return getProperty("priority_name");
  }

  /**
   * The task itself, loaded once with the associations its callers follow.
   */
  public synchronized Task getTask() {
    // A GranException becomes an unchecked IllegalStateException with the message only; the cause
    // is not kept.
    if (task == null) {
      try {
        task = Find.findTaskByPrimaryKey(getProperty("task_id"));
      } catch (GranException e) {
        throw new IllegalStateException(e.getMessage());
      }
    }
    return task;
  }

  public synchronized Map getChildsHash() throws GranException {
    // Each list is loaded on first access and kept until an invalidate method clears it. A null
    // result is asked for again on the next call. Loading holds this item's lock.
    if (childs == null)
      childs = AdapterManager.getInstance().getTaskAdapterManager().getChildsHash(getProperty("task_id"));
    return childs;
  }

  public synchronized Collection getUsers() throws GranException {
    if (users == null)
      users = AdapterManager.getInstance().getTaskAdapterManager().getUsers(getProperty("task_id"));
    return users;
  }

  public synchronized Collection getMessages() throws GranException {
    if (messages == null)
      messages = AdapterManager.getInstance().getTaskAdapterManager().getMessages(getProperty("task_id"));
    return messages;
  }

  public synchronized Collection getAttachments() throws GranException {
    if (attachments == null)
      attachments = AdapterManager.getInstance().getAttachmentAdapterManager().getAttachments(getProperty("task_id"));
    return attachments;
  }

  // UDF type 1: task fields
  public synchronized Collection getUDFHash() throws GranException {
    if (UDFs == null) {
      UDFAdapterManager ufam = AdapterManager.getInstance().getUDFAdapterManager();
      UDFs = ufam.listUDFValues(getProperty("task_id"), 1, ufam.listUDF(getProperty("task_id"), 1));
    }
    return UDFs;
  }

  public synchronized Collection getFilterUDFHash() throws GranException {
    if (filterUDFs == null)
      filterUDFs = AdapterManager.getInstance().getUDFAdapterManager().listUDF(getProperty("task_id"), 1);
    return filterUDFs;
  }

  public synchronized HashMap getUDFValues() throws GranException {
    if (UDFValues == null)
      UDFValues = AdapterManager.getInstance().getUDFAdapterManager().getUDFValues(getProperty("task_id"), 1);
    return UDFValues;
  }

  public synchronized Integer getCountUDF() throws GranException {
    if (countUDF == null)
      countUDF = new Integer(getFilterUDFHash().size());
    return countUDF;
  }

  /**
   * Clears only the users; the messages stay.
   */
  public synchronized void invalidateACL() {
    log.debug("invalidateACL " + getProperty("task_id"));
    users = null;
  }

  public synchronized void invalidateUDF() {
    UDFs = null;
    filterUDFs = null;
    UDFValues = null;
    countUDF = null;
  }

  /**
   * Clears both users and messages.
   */
  public synchronized void invalidateUsers() {
    users = null;
    messages = null;
  }

  public synchronized void invalidateAttachments() {
    attachments = null;
  }
}
