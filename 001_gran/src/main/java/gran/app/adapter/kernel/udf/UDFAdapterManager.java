/*
 * Runs each user-defined-field operation on every UDFAdapter in the given collection, in its
 * iteration order. Queries thread one result through the chain: each adapter receives what the
 * previous one returned, starting from null. The last return goes to the caller, so an empty
 * collection yields null. Mutating operations pass identical arguments to every adapter and return
 * nothing. An exception from any adapter stops the remaining ones.
 */
package gran.app.adapter.kernel.udf;

import gran.exception.GranException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class UDFAdapterManager {
    /**
     * Held as given. A null collection makes every method throw NullPointerException, and an
     * element that is not a UDFAdapter causes ClassCastException when reached.
     */
    private Collection udfa;

    public UDFAdapterManager(Collection udfa) {
        this.udfa = udfa;
    }

    public String getUDFSource(String idOwner, int owner) throws GranException {
        // Example with adapters A and B: A gets null and returns s1, then B gets s1. If B returns
        // null, s1 is discarded, so an adapter with nothing to add must return the value it was
        // given to keep it.
        String result = null;
        for (Iterator i = udfa.iterator(); i.hasNext(); ) {
            result = ((UDFAdapter)i.next()).getUDFSourceImpl(idOwner, owner, result);
        }
        return result;
    }

    public void addUDF(String udfSourceId, String caption, String order, String def,
                         String list, String required, String udftype,
                         String visible, String mail) throws GranException {
        for (Iterator i = udfa.iterator(); i.hasNext(); ) {
            ((UDFAdapter)i.next()).addUDFImpl(udfSourceId, caption, order, def, list, required, udftype, visible, mail);
        }
    }

    public void deleteUDFs(String[] id) throws GranException {
        for (Iterator i = udfa.iterator(); i.hasNext(); ) {
            ((UDFAdapter)i.next()).deleteUDFsImpl(id);
        }
    }

    public void setUDFValue(String idUDF, String idUDFSource, String sValue, Integer udftype) throws GranException {
        for (Iterator i = udfa.iterator(); i.hasNext(); ) {
            ((UDFAdapter)i.next()).setUDFValueImpl(idUDF, idUDFSource, sValue, udftype);
        }
    }

    public Collection listUDF(String idOwner, int owner) throws GranException {
        Collection result = null;
        for (Iterator i = udfa.iterator(); i.hasNext(); ) {
            result = ((UDFAdapter)i.next()).listUDFImpl(idOwner, owner, result);
        }
        return result;
    }

    public Collection listUDFValues(String idOwner, int owner, Collection udfs) throws GranException {
        Collection result = null;
        for (Iterator i = udfa.iterator(); i.hasNext(); ) {
            // udfs is shared by all adapters and is not copied between them.
            result = ((UDFAdapter)i.next()).listUDFValuesImpl(idOwner, owner, udfs, result);
        }
        return result;
    }

    public HashMap getUDFValues(String idOwner, int owner) throws GranException {
        // The map returned is the one from the last adapter. No merging happens here, so keys from
        // earlier adapters survive only if later adapters keep them.
        HashMap result = null;
        for (Iterator i = udfa.iterator(); i.hasNext(); ) {
            result = ((UDFAdapter)i.next()).getUDFValuesImpl(idOwner, owner, result);
        }
        return result;
    }

     public void updateUDF(String idUDF, String caption, String order, String def, String required,
                            String visible, String mail) throws GranException {
        for (Iterator i = udfa.iterator(); i.hasNext(); ) {
            ((UDFAdapter)i.next()).updateUDFImpl(idUDF, caption, order, def, required, visible, mail);
        }
    }

    public void updateUL(String idUDFList, String value) throws GranException {
        for (Iterator i = udfa.iterator(); i.hasNext(); ) {
            ((UDFAdapter)i.next()).updateULImpl(idUDFList, value);
        }
    }

    public void deleteULs(String[] id) throws GranException {
        for (Iterator i = udfa.iterator(); i.hasNext(); ) {
            ((UDFAdapter)i.next()).deleteULsImpl(id);
        }
    }

    public void addUL(String idUDF, String value) throws GranException {
        for (Iterator i = udfa.iterator(); i.hasNext(); ) {
            ((UDFAdapter)i.next()).addULImpl(idUDF, value);
        }
    }

}
