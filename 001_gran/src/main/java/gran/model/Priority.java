/*
 * Holds a priority with a name, description, order number and def flag, tied to a Workflow.
 * setDefault and unsetDefault write 1 and 0 into def, so callers need not build the Integer
 * themselves.
 */
package gran.model;

import java.io.Serializable;

public class Priority implements Serializable {

    private String id;

    private String name;

    private String description;

    private Integer order;

    private Integer def;

    private Workflow workflow;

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

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getOrder() {
        return this.order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Integer getDef() {
        return this.def;
    }

    public void setDef(Integer def) {
        this.def = def;
    }

    public Workflow getWorkflow() {
        return this.workflow;
    }

    public void setWorkflow(Workflow workflow) {
        this.workflow = workflow;
    }

    /**
     * Stores 1. new Integer always makes a fresh object, so compare def with equals or intValue,
     * never with ==.
     */
    public void setDefault() {
        this.def = new Integer(1);
    }

    /**
     * Stores 0. A def left null by the no-argument constructor is neither 1 nor 0 until one of
     * these two methods runs.
     */
    public void unsetDefault() {
        this.def = new Integer(0);
    }

    public Priority() {
    }

    public Priority(String id, String name, String description, Integer order, Integer def, Workflow workflow) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.order = order;
        this.def = def;
        this.workflow = workflow;
    }
}
