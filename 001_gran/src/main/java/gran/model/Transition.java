/*
 * Joins a start Status to a finish Status under an Mstatus. It is a serializable bean with a
 * constructor that fills all four fields.
 */
package gran.model;

import java.io.Serializable;

public class Transition implements Serializable {

    private String id;

    private Status start;

    private Status finish;

    private Mstatus mstatus;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Status getStart() {
        return this.start;
    }

    public void setStart(Status start) {
        this.start = start;
    }

    public Status getFinish() {
        return this.finish;
    }

    public void setFinish(Status finish) {
        this.finish = finish;
    }

    public Mstatus getMstatus() {
        return this.mstatus;
    }

    public void setMstatus(Mstatus mstatus) {
        this.mstatus = mstatus;
    }

    public Transition() {
    }

    /**
     * The start and finish arguments share the Status type, so passing them in reverse compiles
     * and stores them swapped.
     */
    public Transition(String id, Status start, Status finish, Mstatus mstatus) {
        this.id = id;
        this.start = start;
        this.finish = finish;
        this.mstatus = mstatus;
    }
}
