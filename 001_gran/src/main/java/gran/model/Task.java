/*
 * Holds a task with names, a description, two budget figures, four Timestamps, and links to a
 * Category, Status, Resolution, Priority, handler and submitter Users, and a parent Task. Tasks
 * nest: parent points up and childSet holds the tasks below. setParent does not add this task to
 * the parent's childSet, so each side is written on its own. Both constructors run initFields
 * first, so childSet and udfsourceSet start empty, not null.
 */
package gran.model;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

public class Task implements Serializable {

    private String id;

    private String name;

    private String shortname;

    private String description;

    /**
     * A boxed Double, null until set. abudget is a second figure of the same type, and this class
     * keeps no rule between the two.
     */
    private Double budget;

    private Double abudget;

    private Timestamp submitdate;

    private Timestamp updatedate;

    /**
     * A plain field. Nothing here fills it when the status moves to one whose isFinish is true.
     */
    private Timestamp closedate;

    private Timestamp deadline;

    /**
     * A raw Set with no element type. getChildSet returns it live, so edits through that getter
     * change this task.
     */
    private Set childSet;

    /**
     * A raw Set, empty at construction; no method here adds to it.
     */
    private Set udfsourceSet;

    private Category category;

    private Status status;

    private Resolution resolution;

    private Priority priority;

    private User handler;

    private User submitter;

    /**
     * Null when no parent is given to the constructor or set later.
     */
    private Task parent;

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

    public String getShortname() {
        return this.shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Double getBudget() {
        return this.budget;
    }

    public void setBudget(Double budget) {
        this.budget = budget;
    }

    public Double getAbudget() {
        return this.abudget;
    }

    public void setAbudget(Double abudget) {
        this.abudget = abudget;
    }

    public Timestamp getSubmitdate() {
        return this.submitdate;
    }

    public void setSubmitdate(Timestamp submitdate) {
        this.submitdate = submitdate;
    }

    public Timestamp getUpdatedate() {
        return this.updatedate;
    }

    public void setUpdatedate(Timestamp updatedate) {
        this.updatedate = updatedate;
    }

    public Timestamp getClosedate() {
        return this.closedate;
    }

    public void setClosedate(Timestamp closedate) {
        this.closedate = closedate;
    }

    public Timestamp getDeadline() {
        return this.deadline;
    }

    public void setDeadline(Timestamp deadline) {
        this.deadline = deadline;
    }

    public Category getCategory() {
        return this.category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Status getStatus() {
        return this.status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Resolution getResolution() {
        return this.resolution;
    }

    public void setResolution(Resolution resolution) {
        this.resolution = resolution;
    }

    public Priority getPriority() {
        return this.priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public User getHandler() {
        return this.handler;
    }

    public void setHandler(User handler) {
        this.handler = handler;
    }

    public User getSubmitter() {
        return this.submitter;
    }

    public void setSubmitter(User submitter) {
        this.submitter = submitter;
    }

    public Task getParent() {
        return this.parent;
    }

    public void setParent(Task parent) {
        this.parent = parent;
    }

    public Set getChildSet() {
        return this.childSet;
    }

    public void setChildSet(Set childSet) {
        this.childSet = childSet;
    }

    public Set getUdfsourceSet() {
        return this.udfsourceSet;
    }

    public void setUdfsourceSet(Set udfsourceSet) {
        this.udfsourceSet = udfsourceSet;
    }

    /**
     * Runs first in each constructor, so both Sets exist before any field is assigned. A Set later
     * replaced through setChildSet or setUdfsourceSet is not rebuilt here.
     */
    private final void initFields(){
        childSet = new HashSet();
        udfsourceSet = new HashSet();
    }

    public Task() {
        initFields();
    }

    /**
     * Sets id, name, category, status, resolution, submitter, handler and parent. Priority,
     * shortname, description, both budgets and all four dates stay null until their setters run.
     */
    public Task(String id, String name, Category category, Status status, Resolution resolution, User submitter, User handler, Task parent) {
        initFields();
        this.id = id;
        this.name = name;
        this.category = category;
        this.status = status;
        this.resolution = resolution;
        this.submitter = submitter;
        this.handler = handler;
        this.parent = parent;
    }
}
