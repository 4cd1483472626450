package gran.app.adapter.kernel.udf;

import gran.app.adapter.kernel.KernelAdapter;
import gran.exception.GranException;

import java.util.Collection;
import java.util.HashMap;

/**
 * Contract for one link in a chain of user-defined-field adapters. Lookups receive the previous
 * adapter's result, null at the start, and return the value passed on. Mutating methods are called
 * on every adapter in turn.
 */
public interface UDFAdapter extends KernelAdapter {
    /**
     * mainAdapterString holds the source found by earlier adapters. Returning it unchanged keeps
     * their answer.
     */
    public String getUDFSourceImpl(String currentLogin, int id, String mainAdapterString) throws GranException;

    public void addUDFImpl(String currentLogin, String type, String format, String title, String
            name, String description, String ctxName, String length, String caption) throws GranException;

    public void deleteUDFsImpl(String[] id) throws GranException;

    /**
     * The value is a String whatever the field's type, so any conversion happens inside the
     * adapter.
     */
    public void setUDFValueImpl(String value, String udfId, String taskId, Integer forced) throws GranException;

    public Collection listUDFImpl(String currentLogin, int appType, Collection mainAdapterCollection) throws GranException;

    public Collection listUDFValuesImpl(String source, int udfId, Collection taskIds,
                                        Collection mainAdapterCollection) throws GranException;

    /**
     * The returned map replaces the one given, and the last adapter's map is what the caller
     * receives.
     */
    public HashMap getUDFValuesImpl(String taskId, int udfId, HashMap mainAdapterHashMap) throws GranException;

    public void updateUDFImpl(String id, String type, String text, String sysName, String description,
                           String question, String currentLogin) throws GranException;

    public void updateULImpl(String source, String id) throws GranException;

    public void deleteULsImpl(String[] id) throws GranException;

    public void addULImpl(String code, String source) throws GranException;
}
