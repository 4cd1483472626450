/*
 * Holds a named filter with a description, priv and mode numbers, an owning User, a Task and a raw
 * Set of entries. Both constructors call initFields first, so the Set starts empty rather than
 * null. setFvalueSet can later replace it whole.
 */
package gran.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class Filter implements Serializable {

    private String id;

    private String name;

    private String description;

    private Integer priv;

    private Integer mode;

    /**
     * A raw Set with no element type, so the compiler checks nothing put into it. Fvalue points
     * back to a Filter through its own filter field, which this class never sets.
     */
    private Set fvalueSet;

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

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getPriv() {
        return this.priv;
    }

    public void setPriv(Integer priv) {
        this.priv = priv;
    }

    public Integer getMode() {
        return this.mode;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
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

    /**
     * Returns the live Set, not a copy, so adds and removes made through it change this filter.
     */
    public Set getFvalueSet() {
        return this.fvalueSet;
    }

    public void setFvalueSet(Set fvalueSet) {
        this.fvalueSet = fvalueSet;
    }

    private final void initFields(){
        fvalueSet = new HashSet();
    }

    public Filter() {
        initFields();
    }

    /**
     * initFields runs before the assignments, so the Set exists even though no argument supplies
     * it.
     */
    public Filter(String id, String name, String description, Integer priv, Integer mode, Task task, User owner) {
        initFields();
        this.id = id;
        this.name = name;
        this.description = description;
        this.priv = priv;
        this.mode = mode;
        this.task = task;
        this.owner = owner;
    }
}
