/*
 * Drives the filter adapter for one new user under task "1". It reads the user's default filter
 * choice, creates a filter with stored values and makes it the user's choice. It then adds and
 * removes a notification and a subscription, restores the choice and deletes the filter. Each step
 * is checked by reading back through the same manager, so the assertions follow the order of the
 * calls.
 */
package gran.app.adapter.kernel;

import static org.junit.Assert.*;

import gran.app.TestKernel;
import gran.app.adapter.AdapterManager;
import gran.app.adapter.kernel.filter.FilterAdapterManager;
import gran.app.filter.FValue;
import gran.model.Subscriber;
import gran.model.Task;
import gran.model.User;

import java.sql.Timestamp;

import org.junit.Test;

public class FilterJobTest {
    @Test
    public void filterSettingsDefaultNotificationAndSubscription() throws Exception {
        TestKernel.start();
        FilterAdapterManager f = AdapterManager.getInstance().getFilterAdapterManager();
        String user = AdapterManager.getInstance().getUserAdapterManager().createUser("1", "filterjob", "Filter Job", "2").getId();
        // no own choice: the seed data's default filter
        assertEquals("1", f.getFilter("1", user));
        // The new filter belongs to the new user: afterwards that user lists 2 filters while user
        // "1" still lists 1.
        String id = f.createFilter("Open bugs", "mine", new Integer(1), new Integer(0), "1", user);
        FValue fv = new FValue();
        fv.put(FValue.USE, FValue.STATUS + ";" + FValue.HANDLER);
        fv.put(FValue.STATUS, "_Ne");
        f.setFValue(id, fv);
        assertEquals(fv, f.getFValue(id));
        assertEquals(2, f.listFilters("1", user).size());
        assertEquals(1, f.listFilters("1", "1").size());
        f.setFilter("1", user, id);
        assertEquals(id, f.getFilter("1", user));
        f.addNotification(id, user, "1");
        assertNotNull(f.getNotification(id, user, "1"));
        assertEquals(1, f.findNotification("1", user).size());
        User u = new User();
        u.setId(user);
        Task t = new Task();
        t.setId("1");
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // Subscribing twice for the same filter, user and task keeps one entry, and the read-back
        // shows the second interval, 7200, not 3600.
        f.subscribe(id, new Subscriber(null, u, null, t, now, now, now, new Integer(3600)));
        f.subscribe(id, new Subscriber(null, u, null, t, now, now, now, new Integer(7200)));
        assertEquals(new Integer(7200), f.getSubscribe(id, user, "1").getInterval());
        f.unSubscribe(id, user, "1");
        assertNull(f.getSubscribe(id, user, "1"));
        f.deleteNotification(id, user, "1");
        assertNull(f.getNotification(id, user, "1"));
        // Points the user's choice back at filter "1" before deleting the new filter; afterwards
        // only the one filter is listed again.
        f.setFilter("1", user, "1");
        f.deleteFilters(new String[]{id});
        assertEquals(1, f.listFilters("1", user).size());
    }
}
