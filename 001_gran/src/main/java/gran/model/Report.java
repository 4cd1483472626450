/*
 * Holds a saved report: a name, a priv number, a params string, an Rtype, and links to a Filter, a
 * Task and an owning User. Each field has a getter and setter, and the full constructor fills all
 * of them but params.
 */
package gran.model;

import java.io.Serializable;

public class Report implements Serializable {

    private String id;

    private String name;

    private Integer priv;

    /**
     * A plain String that this class neither parses nor checks. Its format is whatever the code
     * that writes it and the code that reads it agree on.
     */
    private String params;

    private Rtype rtype;

    private Filter filter;

    private Task task;

    private User owner;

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

    public Integer getPriv() {
        return this.priv;
    }

    public void setPriv(Integer priv) {
        this.priv = priv;
    }

    public String getParams() {
        return this.params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public Rtype getRtype() {
        return this.rtype;
    }

    public void setRtype(Rtype rtype) {
        this.rtype = rtype;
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

    public User getOwner() {
        return this.owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public Report() {
    }

    /**
     * params is not among the arguments and stays null until setParams runs.
     */
    public Report(String id, String name, Integer priv, Rtype rtype, Filter filter, Task task, User owner) {
        this.id = id;
        this.name = name;
        this.priv = priv;
        this.rtype = rtype;
        this.filter = filter;
        this.task = task;
        this.owner = owner;
    }
}
