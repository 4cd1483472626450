/*
 * Declares the operations on user-defined fields, their values and their list entries that each
 * UDF kernel adapter implements for UDFAdapterManager. The four query methods take the result of
 * the previously called adapter as their last argument and return the value to pass on. The other
 * methods return nothing and are invoked on every adapter with the same arguments. Owners are
 * named by an id string together with an int.
 */
package gran.app.adapter.kernel.udf;

import gran.app.adapter.kernel.KernelAdapter;
import gran.exception.GranException;

import java.util.Collection;
import java.util.HashMap;

public interface UDFAdapter extends KernelAdapter {
    public String getUDFSourceImpl(String idOwner, int owner, String mainAdapterString) throws GranException;

    public void addUDFImpl(String udfSourceId, String caption, String order, String def, String
            list, String required, String udftype, String visible, String mail) throws GranException;

    public void deleteUDFsImpl(String[] id) throws GranException;

    public void setUDFValueImpl(String idUDF, String idUDFSource, String sValue, Integer udftype) throws GranException;

    public Collection listUDFImpl(String idOwner, int owner, Collection mainAdapterCollection) throws GranException;

    public Collection listUDFValuesImpl(String idOwner, int owner, Collection udfs,
                                        Collection mainAdapterCollection) throws GranException;

    public HashMap getUDFValuesImpl(String idOwner, int owner, HashMap mainAdapterHashMap) throws GranException;

    public void updateUDFImpl(String idUDF, String caption, String order, String def, String required,
                           String visible, String mail) throws GranException;

    public void updateULImpl(String idUDFList, String value) throws GranException;

    public void deleteULsImpl(String[] id) throws GranException;

    public void addULImpl(String idUDF, String value) throws GranException;
}
