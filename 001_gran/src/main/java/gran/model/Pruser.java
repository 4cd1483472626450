/*
 * Links a User to a Task with an acl number and a Filter, under an id. Message points to it
 * through its pruser field.
 */
package gran.model;

import java.io.Serializable;

public class Pruser implements Serializable {

    private String id;

    private Integer acl;

    private Task task;

    private User user;

    private Filter filter;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getAcl() {
        return this.acl;
    }

    public void setAcl(Integer acl) {
        this.acl = acl;
    }

    public Task getTask() {
        return this.task;
    }

    public void setTask(Task task) {
        this.task = task;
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

    public Pruser() {
    }

    /**
     * Sets only id, task and user; acl and filter stay null until setAcl and setFilter run.
     */
    public Pruser(String id, Task task, User user) {
        this.id = id;
        this.task = task;
        this.user = user;
    }
}
