/*
 * A serializable bean that holds one value in three typed slots (text, number and timestamp) and
 * links it to a Udflist entry, a Udf and a Udfsource. Nothing here makes the slots exclusive: each
 * setter stores what it is given, and unset slots stay null.
 */
package gran.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class Udfval implements Serializable {

    private String id;

    private String str;

    /**
     * This is a boxed Double, so "no number" is null rather than 0.0.
     */
    private Double num;

    /**
     * This uses java.sql.Timestamp, which keeps nanoseconds beyond a plain Date.
     */
    private Timestamp dat;

    private Udflist udflist;

    private Udf udf;

    private Udfsource udfsource;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStr() {
        return this.str;
    }

    public void setStr(String str) {
        this.str = str;
    }

    public Double getNum() {
        return this.num;
    }

    public void setNum(Double num) {
        this.num = num;
    }

    public Timestamp getDat() {
        return this.dat;
    }

    public void setDat(Timestamp dat) {
        this.dat = dat;
    }

    public Udflist getUdflist() {
        return this.udflist;
    }

    public void setUdflist(Udflist udflist) {
        this.udflist = udflist;
    }

    public Udf getUdf() {
        return this.udf;
    }

    public void setUdf(Udf udf) {
        this.udf = udf;
    }

    public Udfsource getUdfsource() {
        return this.udfsource;
    }

    public void setUdfsource(Udfsource udfsource) {
        this.udfsource = udfsource;
    }

    public Udfval() {
    }

    /**
     * Arguments run in field order: the three value slots first, then the three links.
     */
    public Udfval(String id, String str, Double num, Timestamp dat, Udflist udflist, Udf udf, Udfsource udfsource) {
        this.id = id;
        this.str = str;
        this.num = num;
        this.dat = dat;
        this.udflist = udflist;
        this.udf = udf;
        this.udfsource = udfsource;
    }
}
