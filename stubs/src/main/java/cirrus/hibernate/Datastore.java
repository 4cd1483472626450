/*
 * Stand-in for the old cirrus.hibernate (Hibernate 1.x) API, which no registry serves.
 * A Datastore collects the persistent classes; it hands on to net.sf.hibernate.cfg.Configuration,
 * which reads gran/model/X.hbm.xml beside each class and its settings from the system properties.
 */
package cirrus.hibernate;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.cfg.Configuration;

public class Datastore {
    private static final String OLD_DIALECTS = "cirrus.hibernate.sql.";
    private static final String DIALECTS = "net.sf.hibernate.dialect.";

    private final Configuration configuration = new Configuration();

    Datastore() {
    }

    public Datastore storeClass(Class persistentClass) throws HibernateException {
        configuration.addClass(persistentClass);
        return this;
    }

    public SessionFactory buildSessionFactory() throws HibernateException {
        // The code writes the old dialect names; each has a namesake in Hibernate 2.
        String dialect = configuration.getProperty("hibernate.dialect");
        if (dialect != null && dialect.startsWith(OLD_DIALECTS))
            configuration.setProperty("hibernate.dialect", DIALECTS + dialect.substring(OLD_DIALECTS.length()));
        return new SessionFactory(configuration.buildSessionFactory());
    }
}
