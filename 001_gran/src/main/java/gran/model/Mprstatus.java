/*
 * Ties an Mstatus to a Prstatus under a string type. It has the same shape as Cprstatus, but names
 * an Mstatus where that class names a Category.
 */
package gran.model;

import java.io.Serializable;

public class Mprstatus implements Serializable {

    private String id;

    private String type;

    private Mstatus mstatus;

    private Prstatus prstatus;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Mstatus getMstatus() {
        return this.mstatus;
    }

    public void setMstatus(Mstatus mstatus) {
        this.mstatus = mstatus;
    }

    public Prstatus getPrstatus() {
        return this.prstatus;
    }

    public void setPrstatus(Prstatus prstatus) {
        this.prstatus = prstatus;
    }

    public Mprstatus() {
    }

    /**
     * Fills every field. A Mprstatus made with the no-argument constructor keeps all four null
     * until the setters run.
     */
    public Mprstatus(String id, String type, Mstatus mstatus, Prstatus prstatus) {
        this.id = id;
        this.type = type;
        this.mstatus = mstatus;
        this.prstatus = prstatus;
    }
}
