/*
 * Stand-in for the old cirrus.hibernate (Hibernate 1.x) API, which no registry serves.
 * Only the members the project calls; the work is handed on to Hibernate 2.1.8 (net.sf.hibernate).
 */
package cirrus.hibernate;

import cirrus.hibernate.type.Type;

public final class Hibernate {
    public static final Type STRING = new Type(net.sf.hibernate.Hibernate.STRING);
    public static final Type INTEGER = new Type(net.sf.hibernate.Hibernate.INTEGER);

    private Hibernate() {
    }

    public static Datastore createDatastore() {
        return new Datastore();
    }
}
