package gran.app.task;

/**
 * A project in a user's project list: the task id and the label shown for it.
 */
public class ProjectListItem {
    private String id;

    private String name;

    /**
     * The id is the project's task id; the name is only the label shown.
     */
    public ProjectListItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
