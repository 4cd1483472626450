/*
 * Reads license parameters from JVM system properties and checks the installation against them.
 * expireTestImpl reloads the parameters, queries the database for the earliest task submit date
 * and the number of users, compares the stored signature with one computed from the parameters,
 * and then rejects an expired license or too many users. The other methods answer capacity, upload
 * and hosting questions from the fields that init fills, so init must have run before them. The
 * type field selects behaviour: HOSTED restricts uploads, and each known type has its own
 * description text.
 */
package gran.app.adapter.kernel.license;

import cirrus.hibernate.Session;
import cirrus.hibernate.Transaction;

import gran.app.Config;
import gran.app.adapter.AdapterManager;
import gran.cache.UserCacheItem;
import gran.cache.UserCacheManager;
import gran.exception.GranException;
import gran.model.User;
import gran.tools.Logger;
import gran.tools.MD5;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

public class BaseLicenseAdapter implements LicenseAdapter {

	 private static  Logger log = new Logger("gran.app.adapter.kernel.license.BaseLicenseAdapter");

        /**
         * License parameters, null until init runs; for expiration and units a value of 0 means no
         * limit, as the checks below show.
         */
        private String product;
        private Integer expiration;
        private String licensee;
        private Integer units;
        private String signature;
        private String type;

	//--------------------------- Methods ---------------------------


        public boolean init() {
            product = System.getProperty("trackstudio.license.product");
            // A missing or non-numeric expiration or units property makes new Integer throw
            // NumberFormatException, so init fails instead of returning true.
            expiration = new Integer( System.getProperty("trackstudio.license.expiration"));
            licensee = System.getProperty("trackstudio.license.licensee");
            units =new Integer( System.getProperty("trackstudio.license.units"));
            signature =  System.getProperty("trackstudio.license.signature");
            type =  System.getProperty("trackstudio.license.type");
            
            
            log.debug("Product:"+product);
            log.debug("Expiration:"+expiration);
            log.debug("Type:"+type);
            log.debug("Licensee:"+licensee);
            log.debug("Units:"+units);

            return true;
        }

	public String getDescription() {
		return "Base License Kernel Adapter";
	}

	public void expireTestImpl() throws GranException {
            try {
                Timestamp minSubmitDate = null;
                Integer taskCount = null;

                // Reloads the parameters so the checks use the current system properties.
                this.init();
                Session s = Config.getInstance().getSessionFactory().openSession();
                try {
                    // Earliest submit date of any task; license age is counted from this date.
                    List l = s.find("select min(t.submitdate) from t in class gran.model.Task");
                    minSubmitDate = (Timestamp)l.get(0);
                    log.assertVal(minSubmitDate!=null,"Error condition 1, please contact support");

                    // Counts users, not tasks; the result is stored in taskCount and compared with
                    // the units limit.
                    l = s.find("select count(u.id) from u in class gran.model.User");
                    taskCount = (Integer)l.get(0);
                    log.assertVal(taskCount!=null,"Error condition 2, please contact support");


                } catch(Exception e) {
                    e.printStackTrace();
                    throw new GranException(e);
                } finally {
                    s.close();
                }

                // The signature is checked before the date and user limits, so a signature that
                // does not match fails first, whatever the other values are.
                if (!getSignature().equals(signature))
                    throw new GranException("Invalid license ");

                if (minSubmitDate==null||expiration==null)
                    throw new GranException("License error, database error");
                // 86400000 is the number of milliseconds in a day, and integer division truncates;
                // a first task 45.5 days old gives 45 days, which with expiration 30 fails, while
                // expiration 0 skips the check.
                long days = (System.currentTimeMillis()-minSubmitDate.getTime())/86400000;
                if (expiration.intValue()!=0&& days>expiration.intValue()) {
                    throw new GranException("Your license has been already expired");
                }


                if (taskCount==null||units==null)
                    throw new GranException("License error, database error");
                int taskCountInt = taskCount.intValue();
                // Example: units 10 with 11 users fails; units 0 allows any number of users.
                if (units.intValue()!=0&& taskCountInt>units.intValue())
                    throw new GranException("Sorry, but only "+units+" users licensed.");


            
            } catch (GranException e) {
                // A GranException is rethrown unchanged so its message reaches the caller; any
                // other exception is wrapped.
                throw e;
            } catch (Exception e) {
                throw new GranException(e);
            }
	}

        /**
         * Walks the user chain for taskId and, for each user in it, counts that user together with
         * its children; creating one more must not push the count past the licensed units or past
         * that user's own childAllowed. Example: units 5 and a count of 5 gives 5 < 6, so the
         * answer is false. A null or 0 limit is not checked.
         */
        public boolean canCreateUserImpl(String taskId) throws GranException {
            try {
                boolean result = true;
                UserCacheManager ucm = UserCacheManager.getInstance();
                Iterator i = AdapterManager.getInstance().getUserAdapterManager().getUserChain(null,taskId).iterator();
                while (i.hasNext()) {
                    UserCacheItem uci = (UserCacheItem)i.next();
                    Integer childAllowed = uci.getUser().getChildAllowed();
                    int all = AdapterManager.getInstance().getUserAdapterManager().getUserAndChildrenCollection(uci.getUser().getId()).size();
                    
                    if (units!=null&&units.intValue()!=0&&((units.intValue())<(all+1)))
                        return false;
                    if (childAllowed!=null&&childAllowed.intValue()!=0&& (childAllowed.intValue() )<(all+1))
                        return false;
                }
                return result;
            } catch (Exception e) {
                throw new GranException(e);
            }
        }

 public boolean canUploadFileImpl(gran.model.User u) throws GranException {
        // With a HOSTED license only the user with id "1" or users whose service string contains
        // 'U' may upload; every other type allows all users.
        if (this.type.equals("HOSTED")) {
            if (!u.getId().equals("1")&&!(u.getService()!=null&&u.getService().indexOf('U')!=-1))
                return false;
        }
        return true;
    }
 
    /**
     * Sets the user's childAllowed in its own transaction and rolls back on failure. The cache is
     * invalidated only after a successful commit, because an exception skips the step, so later
     * capacity checks read the new limit.
     */
    public void setMaximumChildsAllowedImpl(String userId, Integer maximumAllowed) throws GranException {
            try {
                Session s = Config.getInstance().getSessionFactory().openSession();
                Transaction tx = s.beginTransaction();
                try {
                    // The User class is looked up once and cached in userClass; loadClass with
                    // false returns the component type of the array class "[Lgran.model.User;",
                    // which is the User class.
                    User user = (User)s.load(userClass!=null?userClass:(userClass = BaseLicenseAdapter.loadClass("[Lgran.model.User;",false)),userId);
                    user.setChildAllowed(maximumAllowed);
                    tx.commit();
                } catch(Exception e) {
                    tx.rollback();
                    throw new GranException(e);
                } finally {
                    s.close();
                }
                UserCacheManager ucm = UserCacheManager.getInstance();
                ucm.invalidateUserAndParents(userId);
                
            } catch (Exception e) {
                throw new GranException(e);
            }
    }

    /**
     * Computes one digest from product, expiration and licensee, a second from type, licensee and
     * units, and a third from both joined with a fixed marker, then adds a fixed prefix. Changing
     * any of these six fields changes the result.
     */
    private final String getSignature() throws GranException {
            try {
                String s1 = gran.tools.MD5.encode("SIGN1"+product+expiration+licensee);
                String s2 = gran.tools.MD5.encode("SIGN2"+type+licensee+units);
                String s3 = gran.tools.MD5.encode(s1+"trackstudio"+s2);
                return "TSL780527"+"-"+s3;
            } catch (Exception e) {
                throw new GranException(e);
            }
    }

    public boolean isHostedImpl() throws GranException {
        return type.equals("HOSTED")?true:false;
    }
    
    public String getVersionDescriptionImpl() throws GranException {
        // The text depends on type; for COMMERCE and NONCOMMERCE, units 0 leaves out the user
        // count, and an unknown type throws.
        if (type.equals("HOSTED"))
            return product+". Hosted License";
        if (type.equals("EVAL"))
            return product+". Evaluation License ("+expiration+"-Day Trial), "+units+" users allowed";
        if (type.equals("COMMERCE")) {
            if (units.intValue()!=0)
                return product+", licensed to "+licensee+", "+units+" users allowed";
            return product+", licensed to "+licensee;
        }
        if (type.equals("NONCOMMERCE")) {
            if (units.intValue()!=0)
                return product+", licensed to "+licensee+" (free NON-COMMERCIAL license), "+units+" users allowed";
            return product+", licensed to "+licensee+" (free NON-COMMERCIAL license)";
        }
        if (type.equals("SITE"))
                return product+", licensed to "+licensee+", site license";
        throw new GranException("Unknown license type");
    }


                /**
                 * Static cache for the class used by setMaximumChildsAllowedImpl, shared by all
                 * instances and filled on first use.
                 */
                static Class userClass=null;

/**
 * With initialize true this returns the named class itself, and with false its component type; a
 * class that cannot be found becomes NoClassDefFoundError.
 */
static Class loadClass(String className, boolean initialize)
{
    try {
        Class clazz = Class.forName(className);
        return initialize ? clazz : clazz.getComponentType();
    } catch (ClassNotFoundException x) {
        throw new NoClassDefFoundError(x.getMessage());
    }
}
}
