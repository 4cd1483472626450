/*
 * Records a message with a description, a Timestamp, an hrs number and links to a Pruser, an
 * Mstatus, a handling User and a Resolution. There is only the no-argument constructor, so every
 * field starts null and is filled through setters.
 */
package gran.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class Message implements Serializable {

    private String id;

    private String description;

    /**
     * A java.sql.Timestamp, which carries nanoseconds on top of the millisecond time.
     */
    private Timestamp time;

    /**
     * A boxed Double that stays null until set. Code that sums these values must check for null
     * before unboxing.
     */
    private Double hrs;

    private Pruser pruser;

    private Mstatus mstatus;

    private User handler;

    private Resolution resolution;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Timestamp getTime() {
        return this.time;
    }

    public void setTime(Timestamp time) {
        this.time = time;
    }

    public Double getHrs() {
        return this.hrs;
    }

    public void setHrs(Double hrs) {
        this.hrs = hrs;
    }

    public Pruser getPruser() {
        return this.pruser;
    }

    public void setPruser(Pruser pruser) {
        this.pruser = pruser;
    }

    public Mstatus getMstatus() {
        return this.mstatus;
    }

    public void setMstatus(Mstatus mstatus) {
        this.mstatus = mstatus;
    }

    public User getHandler() {
        return this.handler;
    }

    public void setHandler(User handler) {
        this.handler = handler;
    }

    public Resolution getResolution() {
        return this.resolution;
    }

    public void setResolution(Resolution resolution) {
        this.resolution = resolution;
    }

    public Message() {
    }
}
