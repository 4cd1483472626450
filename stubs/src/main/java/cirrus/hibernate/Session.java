/*
 * Stand-in for the old cirrus.hibernate (Hibernate 1.x) API, which no registry serves.
 * Only the members the project calls, handed on to net.sf.hibernate.Session.
 */
package cirrus.hibernate;

import java.io.Serializable;
import java.util.List;

import net.sf.hibernate.HibernateException;

import cirrus.hibernate.type.Type;

public class Session {
    private final net.sf.hibernate.Session session;

    Session(net.sf.hibernate.Session session) {
        this.session = session;
    }

    public Transaction beginTransaction() throws HibernateException {
        return new Transaction(session.beginTransaction());
    }

    public List find(String query) throws HibernateException {
        return session.find(query);
    }

    public List find(String query, Object value, Type type) throws HibernateException {
        return session.find(query, value, type.getType());
    }

    public List find(String query, Object[] values, Type[] types) throws HibernateException {
        net.sf.hibernate.type.Type[] engineTypes = new net.sf.hibernate.type.Type[types.length];
        for (int i = 0; i < types.length; i++)
            engineTypes[i] = types[i].getType();
        return session.find(query, values, engineTypes);
    }

    public Query createQuery(String query) throws HibernateException {
        return new Query(session.createQuery(query));
    }

    public Object load(Class persistentClass, Serializable id) throws HibernateException {
        try {
            return session.load(persistentClass, id);
        } catch (net.sf.hibernate.ObjectNotFoundException e) {
            throw new ObjectNotFoundException(e);
        }
    }

    public Serializable save(Object object) throws HibernateException {
        return session.save(object);
    }

    public void saveOrUpdate(Object object) throws HibernateException {
        // Hibernate 1 saved a new object that carries an assigned id; Hibernate 2 would update it.
        if (session.contains(object))
            session.saveOrUpdate(object);
        else
            session.save(object);
    }

    public void delete(Object object) throws HibernateException {
        session.delete(object);
    }

    public void flush() throws HibernateException {
        session.flush();
    }

    public void close() throws HibernateException {
        // The old API let a session be closed more than once.
        if (session.isOpen())
            session.close();
    }
}
