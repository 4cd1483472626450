package gran.exception;

/**
 * A user could not be created.
 */
public class CantCreateUserException extends GranException {

    public CantCreateUserException(Throwable cause) {
        // Keeps the cause under a fixed message.
        super(cause, "Can't create user");
    }
}
