package gran.cache;

import gran.app.Find;
import gran.app.adapter.AdapterManager;
import gran.app.adapter.kernel.udf.UDFAdapterManager;
import gran.exception.GranException;
import gran.model.User;
import gran.tools.Logger;

import java.util.Collection;
import java.util.HashMap;

/**
 * This class represents one user cache instance.
 */

public class UserCacheItem implements Comparable {
  /**
   * Class level logging facility
   */
  private static Logger log = new Logger("gran.cache.UserCacheItem");

  /**
   * The user is loaded once in the constructor; the other fields are filled lazily on first access
   * and reset to null by the invalidate methods.
   */
  private User user; //User object, of course

  private Collection UDFs; //User Defined Fields 

  private Collection visibleUDFs; // UDFs visible to Submitter level

  private HashMap UDFValues; //Values for UDFs 

  private Collection childs; //Child users

  private HashMap actions; // Cache for actions

  Integer countUDF;

  /**
   * Keeps current UserCacheManager instance
   */
  UserCacheManager ucm;
  
  /**
   * Public accessor for User
   */
  public User getUser() {
    return user;
  }

  /**
   * Just invalidates all values for the
   * UserCacheItem entry
   */

  public synchronized void invalidateHashes() {
    UDFs = null;
    visibleUDFs = null;
    UDFValues = null;
    countUDF = null;
    childs = null;
    actions = null;
  }

  /**
   * Invalidates UDF Values and related stuff
   */
  public synchronized void invalidateUDF() {
    UDFs = null;
    visibleUDFs = null;
    UDFValues = null;
    countUDF = null;
  }

  /**
   * Just invalidates actions for the
   * UserCacheItem entry
   */

  public synchronized void invalidateActions() {
    actions = null;
  }
  
  /**
   * Child accessor
   */

  public synchronized Collection getChildren() throws GranException {
      try { 
        if (childs == null) {
            childs = AdapterManager.getInstance().getUserAdapterManager().getChildren(user.getId());
        }
        return childs;
      } catch (Exception e) {
          throw new GranException(e);
      }
  }  

  // UDF type 2: user fields
  public synchronized Collection getUDFHash() throws GranException {
      try { 
        if (UDFs == null) {
            UDFAdapterManager ufam = AdapterManager.getInstance().getUDFAdapterManager();
            // Type 2 fields; the values are listed against the field definitions of the same type
            // for this user.
            UDFs = ufam.listUDFValues(user.getId(), 2, ufam.listUDF(user.getId(), 2));
        }
        return UDFs;
      } catch (Exception e) {
          throw new GranException(e);
      }
  }  

  // UDF type 4: user fields visible to other users
  public synchronized Collection getVisibleUDFsHash() throws GranException {
      try { 
        if (visibleUDFs == null) {
            UDFAdapterManager ufam = AdapterManager.getInstance().getUDFAdapterManager();
            // Type 4 fields, cached separately from type 2 and cleared together with them by
            // invalidateUDF.
            visibleUDFs = ufam.listUDFValues(user.getId(), 4, ufam.listUDF(user.getId(), 4));
        }
        return visibleUDFs;
      } catch (Exception e) {
          throw new GranException(e);
      }
  }  

  public synchronized HashMap getUDFValues() throws GranException {
      try {           
        if (UDFValues == null) {
          UDFValues = AdapterManager.getInstance().getUDFAdapterManager().getUDFValues(user.getId(), 2);
        }
        return UDFValues;
      } catch (Exception e) {
          throw new GranException(e);
      }
  }

  public synchronized Integer getCountUDF() throws GranException {
      try {
        if (countUDF == null) {
          countUDF = new Integer(AdapterManager.getInstance().getUserAdapterManager().countUDF(user.getId()));
        }
        return countUDF;
      } catch (Exception e) {
          throw new GranException(e);
      }
  }


  public synchronized boolean canAction(String action) throws GranException {

      try {
        if (actions == null) {
          actions = AdapterManager.getInstance().getUserAdapterManager().getActionsHash(user.getId());
        }
        // Matches the action against the map's values, not its keys; the map is fetched once and
        // kept until invalidateActions.
        return actions.values().contains(action);
      } catch (Exception e) {
          throw new GranException(e);
      }
  }
  
  /**
      * Compares UserCacheItem objects based on their users
      * @param cmp the object to compare to
      * @return negative, zero or positive
   */    
    
  public int compareTo(Object cmp) {
        // Ordering follows the wrapped users, so both items must hold a loaded user.
        return (user.compareTo(((UserCacheItem) cmp).getUser()));
  }
  private final void init() {
    ucm = UserCacheManager.getInstance();
  }  
  
  /**
   * The user is fetched in the constructor, so a failed lookup throws here and UserCacheManager
   * never caches the item.
   */
  public UserCacheItem(String user_id) throws GranException {
         init();
         user = Find.findUserByPrimaryKey(user_id);
  }


}
