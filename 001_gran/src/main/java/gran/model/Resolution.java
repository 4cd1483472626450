/*
 * Holds a named resolution, its isdefault flag and the Mstatus it belongs to. It orders
 * resolutions by name, so sorted collections list them alphabetically.
 */
package gran.model;

import java.io.Serializable;

public class Resolution implements Serializable, Comparable {

    private String id;

    private String name;

    private Integer isdefault;

    private Mstatus mstatus;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getIsdefault() {
        return this.isdefault;
    }

    public void setIsdefault(Integer isdefault) {
        this.isdefault = isdefault;
    }

    public Mstatus getMstatus() {
        return this.mstatus;
    }

    public void setMstatus(Mstatus mstatus) {
        this.mstatus = mstatus;
    }

    /**
     * True only when isdefault is non-null and equal to 1. The values 0, 2 or null all give false.
     */
    public boolean isDefault() {
        return isdefault != null && isdefault.intValue() == 1;
    }

    public String toString() {
        return getName();
    }

    /**
     * Casts without checking, so a non-Resolution argument throws ClassCastException. Names "A"
     * and "B" give a negative result. If both names are null, this side still gives 1.
     */
    public int compareTo(Object o) {
        // resolutions without a name sort last
        if(name == null) return 1;
        String compName = ((Resolution)o).getName();
        if(compName == null) return -1;
        return name.compareTo(compName);
    }

    public Resolution() {
    }

    public Resolution(String id, String name, Mstatus mstatus, Integer isdefault) {
        this.id = id;
        this.name = name;
        this.mstatus = mstatus;
        this.isdefault = isdefault;
    }
}
