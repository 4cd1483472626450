/*
 * Holds a workflow status with a name, a color string and isstart and isfinish flags, tied to a
 * Workflow. isStart and isFinish read the flags as booleans. makeStart, resetStart, makeFinish and
 * resetFinish write them back as 1 or 0. Transition refers to two statuses as its start and
 * finish.
 */
package gran.model;

import java.io.Serializable;

public class Status implements Serializable {

    private String id;

    private String name;

    private Integer isstart;

    private Integer isfinish;

    private String color;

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

    public Integer getIsstart() {
        return this.isstart;
    }

    public void setIsstart(Integer isstart) {
        this.isstart = isstart;
    }

    public Integer getIsfinish() {
        return this.isfinish;
    }

    public void setIsfinish(Integer isfinish) {
        this.isfinish = isfinish;
    }

    public String getColor() {
        return this.color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Workflow getWorkflow() {
        return this.workflow;
    }

    public void setWorkflow(Workflow workflow) {
        this.workflow = workflow;
    }

    // only an exact value of 1 marks the start or finish state
    public boolean isStart() {
        return isstart != null && isstart.intValue() == 1;
    }

    public boolean isFinish() {
        return isfinish != null && isfinish.intValue() == 1;
    }

    /**
     * Writes 1, so isStart turns true. Only this object changes; other statuses of the same
     * workflow keep their own flags.
     */
    public void makeStart() {
        this.isstart = new Integer(1);
    }

    /**
     * Writes 0 rather than null, so the flag reads false while still holding a value. resetFinish
     * does the same for isfinish.
     */
    public void resetStart() {
        this.isstart = new Integer(0);
    }

    public void makeFinish() {
        this.isfinish = new Integer(1);
    }

    public void resetFinish() {
        this.isfinish = new Integer(0);
    }

    public Status() {
    }

    public Status(String id, String name, Integer isstart, Integer isfinish, Workflow workflow, String color) {
        this.id = id;
        this.name = name;
        this.isstart = isstart;
        this.isfinish = isfinish;
        this.workflow = workflow;
        this.color = color;
    }
}
