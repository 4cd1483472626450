/*
 * Pairs a Role with a Prstatus under its own id. It is a serializable bean with only a no-argument
 * constructor, so all three fields start null until set.
 */
package gran.model;

import java.io.Serializable;

public class Rolestatus implements Serializable {

    private String id;

    private Role role;

    private Prstatus prstatus;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Role getRole() {
        return this.role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public Prstatus getPrstatus() {
        return this.prstatus;
    }

    public void setPrstatus(Prstatus prstatus) {
        this.prstatus = prstatus;
    }

    public Rolestatus() {
    }
}
