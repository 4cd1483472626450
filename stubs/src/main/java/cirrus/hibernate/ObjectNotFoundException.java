/*
 * Stand-in for the old cirrus.hibernate (Hibernate 1.x) API, which no registry serves.
 * Thrown by Session.load when no row has the id.
 */
package cirrus.hibernate;

import net.sf.hibernate.HibernateException;

public class ObjectNotFoundException extends HibernateException {
    public ObjectNotFoundException(Exception cause) {
        super(cause);
    }
}
