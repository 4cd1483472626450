/*
 * Holds the licence adapters and runs each check on all of them in iteration order, combining
 * yes-or-no answers with a logical and.
 */
package gran.app.adapter.kernel.license;

import gran.exception.GranException;
import gran.model.User;

import java.util.Collection;
import java.util.Iterator;

/**
 * Calls every licence adapter. The adapters take no previous result, so a permission is granted
 * only when every adapter grants it; the informational calls return the last adapter's answer.
 */
public class LicenseAdapterManager {
    private Collection la;

    public LicenseAdapterManager(Collection la) {
        this.la = la;
    }

    /**
     * Stops at the first adapter that throws.
     */
    public void expireTest() throws GranException {
        for (Iterator i = la.iterator(); i.hasNext(); )
            ((LicenseAdapter) i.next()).expireTestImpl();
    }

    /**
     * The adapter is called before && tests b, so every adapter still runs after a denial. Answers
     * true, false, true give b = true, then false, then false. With no adapters the answer is
     * true.
     */
    public boolean canCreateUser(String parentUserId) throws GranException {
        boolean b = true;
        for (Iterator i = la.iterator(); i.hasNext(); )
            b = ((LicenseAdapter) i.next()).canCreateUserImpl(parentUserId) && b;
        return b;
    }

    public boolean canUploadFile(User u) throws GranException {
        boolean b = true;
        for (Iterator i = la.iterator(); i.hasNext(); )
            b = ((LicenseAdapter) i.next()).canUploadFileImpl(u) && b;
        return b;
    }

    public void setMaximumChildAllowed(String userId, Integer maximumAllowed) throws GranException {
        for (Iterator i = la.iterator(); i.hasNext(); )
            ((LicenseAdapter) i.next()).setMaximumChildsAllowedImpl(userId, maximumAllowed);
    }

    /**
     * With no adapters this is false. Otherwise each answer overwrites the one before, so only the
     * last adapter counts.
     */
    public boolean isHosted() throws GranException {
        boolean b = false;
        for (Iterator i = la.iterator(); i.hasNext(); )
            b = ((LicenseAdapter) i.next()).isHostedImpl();
        return b;
    }

    /**
     * Null when the collection is empty.
     */
    public String getVersionDescription() throws GranException {
        String s = null;
        for (Iterator i = la.iterator(); i.hasNext(); )
            s = ((LicenseAdapter) i.next()).getVersionDescriptionImpl();
        return s;
    }
}
