package gran.exception;

/**
 * The password and its confirmation differ.
 */
public class PasswordMismatchException extends BadPasswordException {

    /**
     * Passes no message or cause, so the exception type alone identifies the mismatch.
     */
    public PasswordMismatchException() {
        super();
    }
}
