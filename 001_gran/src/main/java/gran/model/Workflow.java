/*
 * A serializable bean with an id, a name, a Task, and a raw Set whose elements the getter name
 * calls udfsources. Both constructors run initFields first, so the set starts as an empty HashSet
 * rather than null.
 */
package gran.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class Workflow implements Serializable {

    private String id;

    private String name;

    /**
     * This Set is raw, so the compiler checks no element type.
     */
    private Set udfsourceSet;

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

    public Task getTask() {
        return this.task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public Set getUdfsourceSet() {
        return this.udfsourceSet;
    }

    /**
     * This replaces the set object itself. Passing null brings back a null set, which the
     * constructors otherwise avoid.
     */
    public void setUdfsourceSet(Set udfsourceSet) {
        this.udfsourceSet = udfsourceSet;
    }

    /**
     * This is shared by both constructors. It must run before any code reads udfsourceSet.
     */
    private final void initFields(){
        udfsourceSet = new HashSet();
    }

    public Workflow() {
        initFields();
    }

    public Workflow(String id, String name, Task task) {
        initFields();
        this.id = id;
        this.name = name;
        this.task = task;
    }
}
