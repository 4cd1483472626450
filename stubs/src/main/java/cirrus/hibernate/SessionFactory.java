/*
 * Stand-in for the old cirrus.hibernate (Hibernate 1.x) API, which no registry serves.
 * Hands on to net.sf.hibernate.SessionFactory.
 */
package cirrus.hibernate;

import net.sf.hibernate.HibernateException;

public class SessionFactory {
    private final net.sf.hibernate.SessionFactory factory;

    SessionFactory(net.sf.hibernate.SessionFactory factory) {
        this.factory = factory;
    }

    public Session openSession() throws HibernateException {
        return new Session(factory.openSession());
    }
}
