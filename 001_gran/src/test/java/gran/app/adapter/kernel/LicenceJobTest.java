package gran.app.adapter.kernel;

import static org.junit.Assert.*;

import gran.app.TestKernel;
import gran.app.adapter.AdapterManager;
import gran.app.adapter.kernel.license.LicenseAdapterManager;
import gran.app.adapter.kernel.user.UserAdapterManager;
import gran.exception.GranException;
import gran.exception.UsersLimitExceedException;

import org.junit.Test;

public class LicenceJobTest {
    private LicenseAdapterManager l;

    /** re-reads the licence settings with that user count; the shipped licence is refused */
    private void units(String units) {
        System.setProperty("trackstudio.license.units", units);
        try {
            l.expireTest();
            fail("unsigned licence accepted");
        } catch (GranException e) {
            assertEquals("Invalid license ", e.getMessage());
        }
    }

    @Test
    public void descriptionHostedAndQuotas() throws Exception {
        TestKernel.start();
        l = AdapterManager.getInstance().getLicenseAdapterManager();
        UserAdapterManager u = AdapterManager.getInstance().getUserAdapterManager();
        units("10");
        assertEquals("gran. Evaluation License (30-Day Trial), 10 users allowed", l.getVersionDescription());
        assertFalse(l.isHosted());
        String boss = u.createUser("1", "quotaboss", "Quota Boss", "2").getId();
        l.setMaximumChildAllowed(boss, new Integer(2));
        assertTrue(l.canCreateUser(boss));
        u.createUser(boss, "quotasub", "Quota Sub", "2");
        assertFalse(l.canCreateUser(boss));
        try {
            u.createUser(boss, "quotasub2", "Quota Sub 2", "2");
            fail("sub-user quota passed");
        } catch (UsersLimitExceedException e) {
        }
        l.setMaximumChildAllowed(boss, new Integer(0));
        assertTrue(l.canCreateUser(boss));
        units("3");
        assertFalse(l.canCreateUser("1"));
        units("10");
    }
}
