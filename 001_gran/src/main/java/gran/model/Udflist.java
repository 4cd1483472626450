/*
 * A serializable bean that holds an id, a text value, an order number and a reference to one Udf.
 * It has a getter and setter for each field, an empty constructor, and a constructor that sets all
 * four fields in declaration order.
 */
package gran.model;

import java.io.Serializable;

public class Udflist implements Serializable {

    private String id;

    private String val;

    /**
     * This is a boxed Integer, so it stays null until it is set, where a primitive int would start
     * at 0.
     */
    private Integer order;

    private Udf udf;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVal() {
        return this.val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public Integer getOrder() {
        return this.order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Udf getUdf() {
        return this.udf;
    }

    public void setUdf(Udf udf) {
        this.udf = udf;
    }

    public Udflist() {
    }

    public Udflist(String id, String val, Integer order, Udf udf) {
        this.id = id;
        this.val = val;
        this.order = order;
        this.udf = udf;
    }
}
