package gran.app.adapter.kernel.udf;

import gran.exception.GranException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Same chaining scheme as TaskAdapterManager. Iteration order of udfa decides which adapter has
 * the last word on each lookup.
 */
public class UDFAdapterManager {
    private Collection udfa;

    public UDFAdapterManager(Collection udfa) {
        initialize();
        this.udfa = udfa;
    }

    public String getUDFSource(String taskId, int udfId) throws GranException {
        String o = null;
        for (Iterator i = udfa.iterator(); i.hasNext(); ) {
            // taskId is passed into the currentLogin slot of getUDFSourceImpl.
            o = ((UDFAdapter)i.next()).getUDFSourceImpl(taskId, udfId, o);
        }
        return o;
    }

    public void addUDF(String currentLogin, String type, String format, String title,
                         String name, String description, String ctxName,
                         String length, String caption) throws GranException {
        // Every adapter gets the add, and a GranException from one aborts the rest of the loop.
        for (Iterator i = udfa.iterator(); i.hasNext(); ) {
            ((UDFAdapter)i.next()).addUDFImpl(currentLogin, type, format, title, name, description, ctxName, length, caption);
        }
    }

    public void deleteUDFs(String[] id) throws GranException {
        for (Iterator i = udfa.iterator(); i.hasNext(); ) {
            ((UDFAdapter)i.next()).deleteUDFsImpl(id);
        }
    }

    public void setUDFValue(String value, String udfId, String taskId, Integer forced) throws GranException {
        for (Iterator i = udfa.iterator(); i.hasNext(); ) {
            ((UDFAdapter)i.next()).setUDFValueImpl(value, udfId, taskId, forced);
        }
    }

    public Collection listUDF(String currentLogin, int source) throws GranException {
        // Returns null when there are no adapters, not an empty collection.
        Collection o = null;
        for (Iterator i = udfa.iterator(); i.hasNext(); ) {
            o = ((UDFAdapter)i.next()).listUDFImpl(currentLogin, source, o);
        }
        return o;
    }

    public Collection listUDFValues(String source, int udfId, Collection taskIds) throws GranException {
        Collection o = null;
        for (Iterator i = udfa.iterator(); i.hasNext(); ) {
            // taskIds is shared by all adapters and is not copied between them.
            o = ((UDFAdapter)i.next()).listUDFValuesImpl(source, udfId, taskIds, o);
        }
        return o;
    }

    public HashMap getUDFValues(String taskId, int udfId) throws GranException {
        HashMap o = null;
        for (Iterator i = udfa.iterator(); i.hasNext(); ) {
            o = ((UDFAdapter)i.next()).getUDFValuesImpl(taskId, udfId, o);
        }
        return o;
    }

     public void updateUDF(String id, String type, String text, String sysName, String description,
                            String question, String currentLogin) throws GranException {
        // The argument order matches updateUDFImpl one to one.
        for (Iterator i = udfa.iterator(); i.hasNext(); ) {
            ((UDFAdapter)i.next()).updateUDFImpl(id, type, text, sysName, description, question, currentLogin);
        }
    }

    public void updateUL(String id, String udfId) throws GranException {
        // id and udfId map to updateULImpl's source and id parameters, in that order.
        for (Iterator i = udfa.iterator(); i.hasNext(); ) {
            ((UDFAdapter)i.next()).updateULImpl(id, udfId);
        }
    }

    public void deleteULs(String[] id) throws GranException {
        for (Iterator i = udfa.iterator(); i.hasNext(); ) {
            ((UDFAdapter)i.next()).deleteULsImpl(id);
        }
    }

    public void addUL(String id, String text) throws GranException {
        for (Iterator i = udfa.iterator(); i.hasNext(); ) {
            ((UDFAdapter)i.next()).addULImpl(id, text);
        }
    }

    private final void initialize() {
        udfa = null;
    }

}
