/*
 * Keeps, for each pair of user status id and message type id, the type codes of the matching
 * Mprstatus rows. A pair's codes are loaded by one query on its first lookup and reused until
 * invalidate drops every entry. All callers share the one static instance.
 */
package gran.cache;

import cirrus.hibernate.Hibernate;
import cirrus.hibernate.Session;
import cirrus.hibernate.type.Type;

import gran.app.Config;
import gran.exception.GranException;
import gran.tools.DualKey;
import gran.tools.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache of the message type rules ("A", "V", "M", "PROCESS_HANDLER"...) of a user status, keyed by
 * (user status id, message type id).
 */

public class MprstatusCacheManager {
    private static Logger log = new Logger("gran.cache.MprstatusCacheManager");

    private static MprstatusCacheManager instance = new MprstatusCacheManager();

    private Map cache = Collections.synchronizedMap(new HashMap());

    public static MprstatusCacheManager getInstance() {
        return instance;
    }

    /**
     * This is synchronized, so two threads that miss on the same pair cannot both run the query.
     */
    public synchronized MprstatusCacheItem find(String prstatusId, String mstatusId) throws GranException {
        DualKey key = new DualKey(prstatusId, mstatusId);
        MprstatusCacheItem item = (MprstatusCacheItem) cache.get(key);
        if (item == null) {
            try {
                Session session = Config.getInstance().getSessionFactory().openSession();
                try {
                    // A pair with no rows still gets a non-null item, so it is cached and not
                    // queried again.
                    item = new MprstatusCacheItem(session.find("select mprs.type from mprs in class gran.model.Mprstatus" +
                            " where mprs.prstatus=? and mprs.mstatus=?",
                            new Object[] { prstatusId, mstatusId },
                            new Type[] { Hibernate.STRING, Hibernate.STRING }));
                } finally {
                    session.close();
                }
            } catch (Exception e) {
                // Nothing is cached when the query fails, so the next call for that pair retries.
                throw new GranException(e);
            }
            cache.put(key, item);
        }
        return item;
    }

    public synchronized void invalidate() {
        log.debug("invalidate called");
        // Any items already handed out stay usable by their holders.
        cache = Collections.synchronizedMap(new HashMap());
    }
}
