package gran.exception;

/**
 * Unknown login or wrong password.
 */
public class AuthException extends GranException {

    public AuthException(String login) {
        // One exception for an unknown login and for a wrong password; the message names the
        // login.
        super("Authentication failed for " + login);
    }
}
