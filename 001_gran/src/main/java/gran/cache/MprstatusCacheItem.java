package gran.cache;

import java.util.Collection;

/**
 * The rule codes of one (user status, message type) pair.
 */

public class MprstatusCacheItem {
    private Collection mprsList;

    /**
     * The rule codes as queried; an empty list means no rules.
     */
    public MprstatusCacheItem(Collection mprsList) {
        this.mprsList = mprsList;
    }

    public Collection getMprsList() {
        return mprsList;
    }
}
