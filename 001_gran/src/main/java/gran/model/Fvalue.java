/*
 * Stores one key and value string pair that belongs to a Filter, as a serializable bean with its
 * own id.
 */
package gran.model;

import java.io.Serializable;

public class Fvalue implements Serializable {

    private String id;

    private String key;

    private String value;

    private Filter filter;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Filter getFilter() {
        return this.filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public Fvalue() {
    }

    /**
     * The filter comes second, ahead of key and value. Key and value are both String, so passing
     * them in the wrong order compiles without complaint.
     */
    public Fvalue(String id, Filter filter, String key, String value) {
        this.id = id;
        this.filter = filter;
        this.key = key;
        this.value = value;
    }
}
