/*
 * Checks the licence manager's product description, hosting flag and user-creation limit, setting
 * the unit count through a system property before each check.
 */
package gran.app.adapter.kernel;

import static org.junit.Assert.*;

import gran.app.TestKernel;
import gran.app.adapter.AdapterManager;
import gran.app.adapter.kernel.license.LicenseAdapterManager;
import gran.exception.GranException;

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
    public void descriptionHostedAndUserLimit() throws Exception {
        TestKernel.start();
        l = AdapterManager.getInstance().getLicenseAdapterManager();
        units("10");
        assertEquals("gran. Evaluation License (30-Day Trial), 10 users allowed", l.getVersionDescription());
        assertFalse(l.isHosted());
        units("1");
        // With a single unit allowed, creating a user under task "1" is refused.
        assertFalse(l.canCreateUser("1"));
        // The property is process-wide, so the count goes back to 10 for whatever runs later in
        // the same JVM.
        units("10");
    }
}
