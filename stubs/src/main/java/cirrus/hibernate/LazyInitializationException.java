/*
 * Stand-in for the old cirrus.hibernate (Hibernate 1.x) API, which no registry serves.
 * The old name of net.sf.hibernate.LazyInitializationException.
 */
package cirrus.hibernate;

public class LazyInitializationException extends net.sf.hibernate.LazyInitializationException {
    public LazyInitializationException(Exception cause) {
        super(cause);
    }
}
