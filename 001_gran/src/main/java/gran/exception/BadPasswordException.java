package gran.exception;

/**
 * The password could not be changed.
 */
public class BadPasswordException extends GranException {

    public BadPasswordException() {
        super("Bad password");
    }

    public BadPasswordException(Throwable cause) {
        // Keeps the cause; the message is taken from it.
        super(cause);
    }
}
