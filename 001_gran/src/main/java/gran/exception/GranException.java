package gran.exception;

/**
 * Application error. Every other exception of the application extends it.
 */
public class GranException extends Exception {

    public GranException() {
        super();
    }

    public GranException(String message) {
        super(message);
    }

    public GranException(Throwable cause) {
        super(cause);
    }

    /**
     * The cause comes first here, the reverse of Exception(String, Throwable).
     */
    public GranException(Throwable cause, String message) {
        super(message, cause);
    }
}
