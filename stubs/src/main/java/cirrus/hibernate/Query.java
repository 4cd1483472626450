/*
 * Stand-in for the old cirrus.hibernate (Hibernate 1.x) API, which no registry serves.
 * Hands on to net.sf.hibernate.Query.
 */
package cirrus.hibernate;

import java.util.List;

import net.sf.hibernate.HibernateException;

public class Query {
    private final net.sf.hibernate.Query query;

    Query(net.sf.hibernate.Query query) {
        this.query = query;
    }

    public Query setParameter(String name, Object value) throws HibernateException {
        query.setParameter(name, value);
        return this;
    }

    public List list() throws HibernateException {
        return query.list();
    }
}
