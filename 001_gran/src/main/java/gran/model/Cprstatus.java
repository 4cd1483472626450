/*
 * Ties a Category to a Prstatus under a string type. It is a serializable bean whose fields are
 * read and written only through getters and setters.
 */
package gran.model;

import java.io.Serializable;

public class Cprstatus implements Serializable {

    private String id;

    private String type;

    private Category category;

    private Prstatus prstatus;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Category getCategory() {
        return this.category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Prstatus getPrstatus() {
        return this.prstatus;
    }

    public void setPrstatus(Prstatus prstatus) {
        this.prstatus = prstatus;
    }

    public Cprstatus() {
    }

    /**
     * Fills every field. The no-argument constructor leaves all four null until the setters run.
     */
    public Cprstatus(String id, String type, Category category, Prstatus prstatus) {
        this.id = id;
        this.type = type;
        this.category = category;
        this.prstatus = prstatus;
    }
}
