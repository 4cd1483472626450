/*
 * Holds a named entry tied to a User. It is a serializable bean with only the no-argument
 * constructor, so id, name and user start null until set.
 */
package gran.model;

import java.io.Serializable;

public class Prstatus implements Serializable {

    private String id;

    private String name;

    private User user;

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

    public User getUser() {
        return this.user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Prstatus() {
    }
}
