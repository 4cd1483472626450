/*
 * Holds a subscription of a User to a Filter and a Task, with start and stop dates, a next-run
 * time and an interval number. This class only stores these values and computes no next run from
 * the interval. Whatever advances nextrun must write it through setNextrun.
 */
package gran.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class Subscriber implements Serializable {

    private String id;

    private Timestamp startdate;

    private Timestamp stopdate;

    private Timestamp nextrun;

    /**
     * A boxed Integer whose unit this class does not fix; it stays null until set.
     */
    private Integer interval;

    private User user;

    private Filter filter;

    private Task task;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Timestamp getStartdate() {
        return this.startdate;
    }

    public void setStartdate(Timestamp startdate) {
        this.startdate = startdate;
    }

    public Timestamp getStopdate() {
        return this.stopdate;
    }

    public void setStopdate(Timestamp stopdate) {
        this.stopdate = stopdate;
    }

    public Timestamp getNextrun() {
        return this.nextrun;
    }

    public void setNextrun(Timestamp nextrun) {
        this.nextrun = nextrun;
    }

    public Integer getInterval() {
        return this.interval;
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    public User getUser() {
        return this.user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Filter getFilter() {
        return this.filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public Task getTask() {
        return this.task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public Subscriber() {
    }

    /**
     * The arguments come in a different order from the fields: the three links first, then the
     * three Timestamps, and the interval last.
     */
    public Subscriber(String id, User user, Filter filter, Task task, Timestamp startdate, Timestamp stopdate, Timestamp nextrun, Integer interval) {
        this.id = id;
        this.user = user;
        this.filter = filter;
        this.task = task;
        this.startdate = startdate;
        this.stopdate = stopdate;
        this.nextrun = nextrun;
        this.interval = interval;
    }
}
