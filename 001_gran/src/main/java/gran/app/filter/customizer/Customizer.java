package gran.app.filter.customizer;

import gran.app.filter.FValue;
import gran.exception.GranException;
import gran.model.User;
import gran.tools.RequestWrapper;

/**
 * One row of the filter editor: draws the criterion of a field and reads it back into the filter.
 */
public interface Customizer {
    public String getName();
    public String getTitle();
    public String getSortColumn();
    public String draw(User user, FValue filterdata) throws GranException;
    public String draw(User user, FValue filterdata, String filter, String cgi) throws GranException;
    public String draw(User user, FValue filterdata, String filter, String cgi, boolean sortable) throws GranException;
    public String draw(User user, FValue filterdata, boolean sortable) throws GranException;
    /**
     * Writes this row's criterion into filterdata under the field's key.
     */
    public void setFilter(RequestWrapper req, FValue filterdata) throws GranException;
}
