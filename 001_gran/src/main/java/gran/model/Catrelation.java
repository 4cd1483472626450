/*
 * Pairs one Category, held in category, with another, held in child, under its own id. It is a
 * serializable bean with getters, setters and a constructor that fills all three fields.
 */
package gran.model;

import java.io.Serializable;

public class Catrelation implements Serializable {

    private String id;

    private Category category;

    private Category child;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Category getCategory() {
        return this.category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Category getChild() {
        return this.child;
    }

    public void setChild(Category child) {
        this.child = child;
    }

    public Catrelation() {
    }

    /**
     * Takes the id first, then category, then child. Both Category arguments share a type, so
     * swapping them compiles and stores the pair reversed.
     */
    public Catrelation(String id, Category category, Category child) {
        this.id = id;
        this.category = category;
        this.child = child;
    }
}
