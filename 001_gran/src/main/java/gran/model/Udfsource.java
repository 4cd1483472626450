/*
 * A serializable bean that ties an id to a Task, a User and a Workflow. Each reference is
 * independent, and the empty constructor leaves all three null.
 */
package gran.model;

import java.io.Serializable;

public class Udfsource implements Serializable {

    private String id;

    private Task task;

    private User user;

    private Workflow workflow;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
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

    public Workflow getWorkflow() {
        return this.workflow;
    }

    public void setWorkflow(Workflow workflow) {
        this.workflow = workflow;
    }

    public Udfsource() {
    }

    /**
     * Arguments follow field order. Any of them may be null, because nothing here checks them.
     */
    public Udfsource(String id, Task task, User user, Workflow workflow) {
        this.id = id;
        this.task = task;
        this.user = user;
        this.workflow = workflow;
    }
}
