package gran.app.task;

import java.io.File;

/**
 * A file attached to a task (a file in the task's upload folder).
 */
public class Attachment {
    private File file;

    public Attachment(File file) {
        this.file = file;
    }

    public String getName() {
        // Only the file's last path component, without folders.
        return file.getName();
    }
}
