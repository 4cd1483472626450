/*
 * Holds a role's id and name as a serializable bean. Rolestatus links a Role to a Prstatus.
 */
package gran.model;

import java.io.Serializable;

public class Role implements Serializable {

    private String id;

    private String name;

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

    public Role() {
    }
}
