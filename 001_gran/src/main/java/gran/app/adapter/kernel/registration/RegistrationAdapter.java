package gran.app.adapter.kernel.registration;

import gran.app.adapter.kernel.KernelAdapter;
import gran.exception.GranException;

/**
 * Settings for users that join a task: the filter a user's row gets by default.
 */
public interface RegistrationAdapter extends KernelAdapter {
    /**
     * rval is the previous adapter's answer, and it is null for the first adapter.
     */
    public String getDefaultFilterIdImpl(String rval) throws GranException;
}
