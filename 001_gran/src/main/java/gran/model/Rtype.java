/*
 * Describes a report type by id, name, description and a file string. Report points to it through
 * its rtype field.
 */
package gran.model;

import java.io.Serializable;

public class Rtype implements Serializable {

    private String id;

    private String name;

    private String description;

    /**
     * Kept as a plain String; this class never opens or checks what it names.
     */
    private String file;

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

    public String getFile() {
        return this.file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public Rtype() {
    }
}
