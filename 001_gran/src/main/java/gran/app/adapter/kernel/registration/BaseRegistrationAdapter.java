/*
 * Finds the default filter id with a single read-only query over users' rows of tasks, and turns
 * every failure into a GranException.
 */
package gran.app.adapter.kernel.registration;

import cirrus.hibernate.Session;

import gran.app.Config;
import gran.exception.GranException;
import gran.tools.Logger;

import java.util.List;

/**
 * The default filter is the one the top user (no manager) has chosen at the top task (no
 * parent); setting that user's filter there changes it for everybody.
 */
public class BaseRegistrationAdapter implements RegistrationAdapter {
    private static Logger log = new Logger("gran.app.adapter.kernel.registration.BaseRegistrationAdapter");

    public boolean init() {
        return true;
    }

    public String getDescription() {
        return "Base Registration Kernel Adapter";
    }

    public String getDefaultFilterIdImpl(String rval) throws GranException {
        log.debug("getDefaultFilterId called");
        try {
            Session s = Config.getInstance().getSessionFactory().openSession();
            try {
                // Joins each Pruser to its filter, task and user, and keeps rows whose task has no
                // parent and whose user has no manager. Results are sorted by filter id, so when
                // several rows match, the lowest id is chosen.
                List l = s.find("select f.id from p in class gran.model.Pruser, f in class gran.model.Filter, t in class gran.model.Task, u in class gran.model.User " +
                        "where p.filter=f.id and p.task=t.id and p.user=u.id and t.parent is null and u.manager is null order by f.id");
                if (l.isEmpty())
                    throw new GranException("No default filter");
                return (String) l.get(0);
            } finally {
                s.close();
            }
        } catch (GranException e) {
            throw e;
        } catch (Exception e) {
            throw new GranException(e);
        }
    }
}
