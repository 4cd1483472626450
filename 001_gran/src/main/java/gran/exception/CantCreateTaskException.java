package gran.exception;

/**
 * A task could not be created or saved.
 */
public class CantCreateTaskException extends GranException {

    public CantCreateTaskException() {
        super("Can't create task");
    }

    public CantCreateTaskException(Throwable cause) {
        // Keeps the cause under a fixed message.
        super(cause, "Can't create task");
    }
}
