/*
 * Holds a Udf record: caption, order, a def string, required, type, visible and mail numbers, a
 * Udfsource, and raw Sets udfvalSet and udflistSet. UL, hashMap and UV are filled from outside
 * through their setters. getValueAsString passes the type number with UV's string, number, date
 * and list entry into UDFValue. It then formats the result with a DateFormatter built from the
 * given time zone and locale.
 */
package gran.model;

import gran.app.adapter.kernel.udf.UDFValue;
import gran.tools.formatter.DateFormatter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class Udf implements Serializable {

    private String id;

    private String caption;

    private Integer order;

    private String def;

    private Integer required;

    private Integer type;

    private Integer visible;

    private Integer mail;

    private Udfsource udfsource;

    /**
     * No initFields runs here, so this Set and udflistSet stay null until set, unlike the Sets in
     * Task or Filter.
     */
    private Set udfvalSet;

    private Set udflistSet;

    private List UL;

    private HashMap hashMap;

    /**
     * Read by getValueAsString; a null here makes that method return null at once.
     */
    private Udfval UV;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCaption() {
        return this.caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Integer getOrder() {
        return this.order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getDef() {
        return this.def;
    }

    public void setDef(String def) {
        this.def = def;
    }

    public Integer getRequired() {
        return this.required;
    }

    public void setRequired(Integer required) {
        this.required = required;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getVisible() {
        return this.visible;
    }

    public void setVisible(Integer visible) {
        this.visible = visible;
    }

    public Integer getMail() {
        return this.mail;
    }

    public void setMail(Integer mail) {
        this.mail = mail;
    }

    public Udfsource getUdfsource() {
        return this.udfsource;
    }

    public void setUdfsource(Udfsource udfsource) {
        this.udfsource = udfsource;
    }

    // deleted with the field
    public Set getUdfvalSet() {
        return this.udfvalSet;
    }

    public void setUdfvalSet(Set udfvalSet) {
        this.udfvalSet = udfvalSet;
    }

    public Set getUdflistSet() {
        return this.udflistSet;
    }

    public void setUdflistSet(Set udflistSet) {
        this.udflistSet = udflistSet;
    }

    // not persistent: the list entries, their id-to-value map and the value, filled by the UDF adapter

    public List getUL() {
        return this.UL;
    }

    public void setUL(List UL) {
        this.UL = UL;
    }

    public HashMap getHashMap() {
        return this.hashMap;
    }

    public void setHashMap(HashMap hashMap) {
        this.hashMap = hashMap;
    }

    public Udfval getUV() {
        return this.UV;
    }

    public void setUV(Udfval UV) {
        this.UV = UV;
    }

    /** the value set by setUV as text, dates in the given time zone and locale; null without a value */
    public String getValueAsString(String timezone, String locale) {
        if(UV == null) return null;
        try {
            // UV.getUdflist() is read twice, once for the value and once for the id. A null list
            // entry leaves both locals null.
            String list = UV.getUdflist() != null ? UV.getUdflist().getVal() : null;
            String listId = UV.getUdflist() != null ? UV.getUdflist().getId() : null;
            // type is passed as the field's own Integer, in the order type, string, number, date,
            // list value, list id.
            return new UDFValue(type, UV.getStr(), UV.getNum(), UV.getDat(), list, listId)
                    .getValueAsString(new DateFormatter(timezone, locale));
        } catch (Exception e) {
            // Any Exception from building or formatting the value ends here as null. A caller
            // therefore sees the same null for a failed format as for a missing UV.
            return null;
        }
    }

    public Udf() {
    }

    /**
     * Fills every persistent field but leaves both Sets and the UL, hashMap and UV fields null.
     */
    public Udf(String id, String caption, Integer order, String def, Integer required, Integer type, Integer visible, Integer mail, Udfsource udfsource) {
        this.id = id;
        this.caption = caption;
        this.order = order;
        this.def = def;
        this.required = required;
        this.type = type;
        this.visible = visible;
        this.mail = mail;
        this.udfsource = udfsource;
    }
}
