/*
 * Defines user fields on task, user and workflow owners through the UDF adapter, writes values
 * into them and reads them back, then renames and deletes them. The field helper adds a field by
 * caption and finds it again by listing the owner's fields. The test relies on that lookup both
 * for the list items and for the caption after a rename.
 */
package gran.app.adapter.kernel;

import static org.junit.Assert.*;

import gran.app.TestKernel;
import gran.app.adapter.AdapterManager;
import gran.app.adapter.kernel.udf.UDFAdapterManager;
import gran.app.adapter.kernel.udf.UDFValue;
import gran.exception.DuplicateUDFCaptionException;
import gran.model.Udf;
import gran.model.Udflist;

import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class UdfJobTest {
    private UDFAdapterManager u;

    /** defines a field on the owner (type 1 task, 2 user, 5 workflow), sets its value and reads it back */
    private String field(String owner, int type, String caption, String udfType, String list, String value) throws Exception {
        String src = u.getUDFSource(owner, type);
        u.addUDF(src, caption, "1", "", list, "0", udfType, "1", "0");
        Udf f = find(owner, type, caption);
        // A null value makes the field a list. The item passed to addUDF comes first, so the items
        // read back as Bug, Feature, Task.
        if (value == null) {
            u.addUL(f.getId(), "Feature");
            u.addUL(f.getId(), "Task");
            return f.getId();
        }
        u.setUDFValue(f.getId(), src, value, new Integer(udfType));
        assertEquals(value, ((UDFValue) u.getUDFValues(owner, type).get(f.getId())).getValueAsString(null));
        return f.getId();
    }

    /** the owner's field with that caption or id */
    private Udf find(String owner, int type, String key) throws Exception {
        for (Iterator i = u.listUDF(owner, type).iterator(); i.hasNext();) {
            Udf f = (Udf) i.next();
            if (f.getCaption().equals(key) || f.getId().equals(key))
                return f;
        }
        // Callers use the result without a null check, so a missing field surfaces as a
        // NullPointerException.
        return null;
    }

    @Test
    public void fieldsOfTasksUsersAndWorkflowsWithListsAndValues() throws Exception {
        TestKernel.start();
        u = AdapterManager.getInstance().getUDFAdapterManager();
        String cost = field("1", 1, "Cost", "1", "", "12.5");
        String phone = field("1", 2, "Phone", "0", "", "555");
        String effort = field("1", 5, "Effort", "4", "", "3");
        try {
            // A caption that differs from "Cost" only by a trailing space is still rejected as a
            // duplicate.
            field("1", 1, "Cost ", "0", "", "x");
            fail("duplicate caption");
        } catch (DuplicateUDFCaptionException e) {
        }
        String kind = field("1", 1, "Kind", "3", "Bug", null);
        List ul = find("1", 1, kind).getUL();
        assertEquals("Bug", ((Udflist) ul.get(0)).getVal());
        assertEquals("Task", ((Udflist) ul.get(2)).getVal());
        // A list field's value is stored as the chosen item's id and read back as that item's
        // text, here Feature.
        u.setUDFValue(kind, u.getUDFSource("1", 1), ((Udflist) ul.get(1)).getId(), new Integer(3));
        assertEquals("Feature", ((UDFValue) u.getUDFValues("1", 1).get(kind)).getValueAsString(null));
        assertEquals("", new UDFValue().getValueAsString(null));
        u.updateUDF(cost, "Price", "1", "", "0", "1", "0");
        assertEquals("Price", find("1", 1, cost).getCaption());
        u.deleteUDFs(new String[]{cost, kind, phone, effort});
        // Summing over the three owner types checks that the single delete call removed the fields
        // of all three owners.
        assertEquals(0, u.listUDF("1", 1).size() + u.listUDF("1", 2).size() + u.listUDF("1", 5).size());
    }
}
