/*
 * Holds a category record as a serializable bean: an id, a name, an order number, an isproject
 * flag, and references to a Workflow and a Task. Each field has a getter and setter, and equality
 * rests on the id alone.
 */
package gran.model;

import java.io.Serializable;

public class Category implements Serializable {

    private String id;

    private String name;

    private Integer order;

    private Integer isproject;

    private Workflow workflow;

    private Task task;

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

    public Integer getOrder() {
        return this.order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Integer getIsproject() {
        return this.isproject;
    }

    public void setIsproject(Integer isproject) {
        this.isproject = isproject;
    }

    public Workflow getWorkflow() {
        return this.workflow;
    }

    public void setWorkflow(Workflow workflow) {
        this.workflow = workflow;
    }

    public Task getTask() {
        return this.task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    /**
     * Two categories match when their ids match, whatever their names or links. A non-Category or
     * null argument gives false before any id is read. This object's id must be set first, because
     * getId().equals is called on it.
     */
    public boolean equals(Object other) {
        if ( !(other instanceof Category) ) return false;
        Category castOther = (Category) other;
        return getId().equals(castOther.getId());
    }

    public Category() {
    }

    /**
     * The isproject flag is not among the arguments and stays null until setIsproject runs.
     */
    public Category(String id, String name, Workflow workflow, Task task, Integer order) {
        this.id = id;
        this.name = name;
        this.workflow = workflow;
        this.task = task;
        this.order = order;
    }
}
