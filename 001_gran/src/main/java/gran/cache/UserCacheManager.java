package gran.cache;

import gran.app.adapter.AdapterManager;
import gran.exception.GranException;
import gran.tools.Logger;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Cache of user items keyed by user id.
 */

public class UserCacheManager {
      /**
       * Logging facility
       */
      private static Logger log = new Logger("gran.cache.UserCacheManager");
      /**
       * The only UserCacheManager instance that should exist
       * behaves like a Singleton
       */
      private static UserCacheManager instance = new UserCacheManager();

    
      public static UserCacheManager getInstance() {
            return instance;
      }

      /**
       * Returns from the cache the UserCacheItem object
       * that matches the user id.
       * If current user is not in cache initiates cache item creation.
       *
       * @param pruser_id the user identifier
       * @return the UserCacheItem instance
       * @exception GranException is thrown due to RDBMS error
       */

      public synchronized UserCacheItem find(String pruser_id)
            throws GranException {
            // searching for user cache instance in the cache
            UserCacheItem uci = (UserCacheItem)cache.get(pruser_id);

            accessCount++;

            if (uci == null) {
                  // there is no user cache object in the cache
                  // initiating user cache load
                  uci = new UserCacheItem(pruser_id);
                  // Only a fully constructed item is stored, so a failed load is retried on the
                  // next call.
                  cache.put(pruser_id, uci);

            }
            else {
              hitCount++;
            }
            return uci;
      }

      /**
       * Should return cache's internal statistics
       * now it returns cache hit ratio, like 74%
       * @return return cache's hit ratio "efficiency" like 74%
       */
      public String getCacheInfo() {
            // Counters start at 1, so this never divides by zero; 9 finds with 6 hits report
            // (100*7)/10 = 70%.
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
            // Replaces the map rather than clearing it, so items already handed out keep working
            // but are no longer returned.
            cache = Collections.synchronizedMap(new HashMap());
      }


      /**
       * Remove one entry from the cache
       * @param pruser_id the user identifier
       * @exception GranException is thrown due to SQL and other errors
       */

      public synchronized void invalidateUser(String pruser_id)
            throws GranException {
            log.debug("invalidateUser called");
            cache.remove(pruser_id);
      }

      /**
      * Evicts cache item and it's parents from the cache
      * @param id the user identifier
      * @exception GranException is thrown due to SQL or class not found error
      */

      public synchronized void invalidateUserAndParents(String id)
            throws GranException {
            log.debug("invalidateUserAndParents called");

            // Every user in the chain for this id is evicted, not only the user itself.
            Collection c = AdapterManager.getInstance().getUserAdapterManager().getUserChain(null, id);
            Iterator i = c.iterator();
            UserCacheItem uci = null;

            while (i.hasNext()) {
                  uci = (UserCacheItem)i.next();
                  cache.remove(uci.getUser().getId());
            }
      }

      public synchronized void invalidateUDF()
            throws GranException {
            log.debug("invalidateUDF called");

            // cycle through all items in cache
            Collection c = cache.values();
            Iterator i = c.iterator();
            UserCacheItem uci = null;

            while (i.hasNext()) {
                  uci = (UserCacheItem)i.next();
                  // Only the UDF fields are reset; the user, children and actions stay cached.
                  uci.invalidateUDF();
            }
      }

      public synchronized void invalidateActions()
            throws GranException {
            log.debug("invalidateActions called");

            // cycle through all items in cache
            Collection c = cache.values();
            Iterator i = c.iterator();
            UserCacheItem uci = null;

            while (i.hasNext()) {
                  uci = (UserCacheItem)i.next();
                  uci.invalidateActions();
            }
      }

	
      private final void init() {
            cache = Collections.synchronizedMap(new HashMap());
            // Both start at 1 so getCacheInfo never divides by zero.
            accessCount = 1;
            hitCount = 1;
      }
  
      private Map cache; // Cache Hash Map
      private int accessCount; //statistics
      private int hitCount; //statistics
  
      private UserCacheManager() {
            init();
      }
}
