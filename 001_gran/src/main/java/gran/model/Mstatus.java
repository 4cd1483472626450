/*
 * Holds a named status with a description, an isdefault flag, its Workflow, and two raw Sets, one
 * for transitions and one for resolutions. Both constructors call initFields first, so both Sets
 * start empty, not null. Resolution and Transition each point back here through their own mstatus
 * field.
 */
package gran.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class Mstatus implements Serializable {

    private String id;

    private String name;

    private String description;

    /**
     * A boxed Integer that may be null. Resolution's isDefault counts only the exact value 1,
     * while here callers read the raw number.
     */
    private Integer isdefault;

    private Set transitionSet;

    private Set resolutionSet;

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

    public Integer getIsdefault() {
        return this.isdefault;
    }

    public void setIsdefault(Integer isdefault) {
        this.isdefault = isdefault;
    }

    public Workflow getWorkflow() {
        return this.workflow;
    }

    public void setWorkflow(Workflow workflow) {
        this.workflow = workflow;
    }

    /**
     * Returns the live Set, so adds and removes through it change this status directly.
     */
    public Set getTransitionSet() {
        return this.transitionSet;
    }

    public void setTransitionSet(Set transitionSet) {
        this.transitionSet = transitionSet;
    }

    public Set getResolutionSet() {
        return this.resolutionSet;
    }

    public void setResolutionSet(Set resolutionSet) {
        this.resolutionSet = resolutionSet;
    }

    private final void initFields(){
        transitionSet = new HashSet();
        resolutionSet = new HashSet();
    }

    public Mstatus() {
        initFields();
    }

    public Mstatus(String id, String name, String description, Workflow workflow, Integer isdefault) {
        initFields();
        this.id = id;
        this.name = name;
        this.description = description;
        this.workflow = workflow;
        this.isdefault = isdefault;
    }
}
