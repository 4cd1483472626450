package gran.app.adapter.kernel.registration;

import gran.exception.GranException;

import java.util.Collection;
import java.util.Iterator;

/**
 * Calls every registration adapter in a chain, passing each one the previous result.
 */
public class RegistrationAdapterManager {
    private Collection ra;

    public RegistrationAdapterManager(Collection ra) {
        this.ra = ra;
    }

    public String getDefaultFilterId() throws GranException {
        // The first adapter receives null. The last adapter's answer is returned, and null comes
        // back when there are no adapters.
        String rval = null;
        for (Iterator i = ra.iterator(); i.hasNext(); )
            rval = ((RegistrationAdapter) i.next()).getDefaultFilterIdImpl(rval);
        return rval;
    }
}
