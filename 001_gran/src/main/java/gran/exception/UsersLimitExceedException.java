package gran.exception;

/**
 * The licence or a manager's quota allows no more users.
 */
public class UsersLimitExceedException extends GranException {

    public UsersLimitExceedException() {
        // The text is fixed and reads the same whether the licence or a quota was hit.
        super("Users limit exceeded");
    }
}
