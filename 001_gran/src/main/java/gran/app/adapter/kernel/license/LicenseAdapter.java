/*
 * Declares the licence checks that the licence manager runs on each registered adapter; unlike the
 * chained adapters, none of these methods receives an earlier adapter's result.
 */
package gran.app.adapter.kernel.license;

import gran.app.adapter.kernel.KernelAdapter;
import gran.exception.GranException;
import gran.model.User;

/**
 * Licence checks: signature, expiry and user count, sub-user quotas, uploads by mail.
 */
public interface LicenseAdapter extends KernelAdapter {
    /**
     * Returns nothing; the manager notices only a thrown GranException.
     */
    public void expireTestImpl() throws GranException;
    public boolean canCreateUserImpl(String parentUserId) throws GranException;
    public boolean canUploadFileImpl(User u) throws GranException;
    public void setMaximumChildsAllowedImpl(String userId, Integer maximumAllowed) throws GranException;
    public boolean isHostedImpl() throws GranException;
    public String getVersionDescriptionImpl() throws GranException;
}
