/*
 * Stand-in for the old cirrus.hibernate (Hibernate 1.x) API, which no registry serves.
 * Hands on to net.sf.hibernate.Transaction.
 */
package cirrus.hibernate;

import net.sf.hibernate.HibernateException;

public class Transaction {
    private final net.sf.hibernate.Transaction transaction;

    Transaction(net.sf.hibernate.Transaction transaction) {
        this.transaction = transaction;
    }

    public void commit() throws HibernateException {
        transaction.commit();
    }

    public void rollback() throws HibernateException {
        transaction.rollback();
    }
}
