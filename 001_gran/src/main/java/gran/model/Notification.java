/*
 * Links a User to a Filter and a Task under an id. It is a serializable bean with getters, setters
 * and a constructor that fills all four fields.
 */
package gran.model;

import java.io.Serializable;

public class Notification implements Serializable {

    private String id;

    private User user;

    private Filter filter;

    private Task task;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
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

    public Notification() {
    }

    /**
     * Fields are assigned in argument order: id, user, filter, task. The no-argument constructor
     * leaves every one null.
     */
    public Notification(String id, User user, Filter filter, Task task) {
        this.id = id;
        this.user = user;
        this.filter = filter;
        this.task = task;
    }
}
