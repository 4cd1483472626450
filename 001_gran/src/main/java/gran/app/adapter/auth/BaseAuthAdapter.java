/*
 * Authenticates a user by comparing the MD5 hash of the typed password with the stored one.
 * Changes a password by writing the new hash to the user's row in its own Hibernate session and
 * transaction, then copying it to the given User object.
 */
package gran.app.adapter.auth;

import cirrus.hibernate.Session;
import cirrus.hibernate.Transaction;

import gran.app.Config;
import gran.exception.GranException;
import gran.model.User;
import gran.tools.Logger;
import gran.tools.MD5;

/**
 * Checks and stores passwords as the MD5 hash of the password, in the user's password field.
 */
public class BaseAuthAdapter implements AuthAdapter
{
	private static Logger log = new Logger("gran.app.adapter.auth.BaseAuthAdapter");

	public boolean init()
	{
		return true;
	}

	public String getDescription()
	{
		return "Base Auth Adapter";
	}

	/**
	 * A null password is refused before any hashing, so it never matches.
	 */
	public boolean authorizeImpl(User user, String pwd, boolean res) throws GranException
	{
		log.debug("authorize called");
		return pwd != null && MD5.encode(pwd).equals(user.getPassword());
	}

	public void changePasswordImpl(User user, String pwd) throws GranException
	{
		log.debug("changePassword called");
		try {
			Session session = Config.getInstance().getSessionFactory().openSession();
			Transaction tx = session.beginTransaction();
			try {
				User u = (User) session.load(User.class, user.getId());
				u.setPassword(MD5.encode(pwd));
				session.flush();
				tx.commit();
				// Copied to the caller's User only after the commit succeeds, so a failed save
				// leaves the old hash in memory.
				user.setPassword(u.getPassword());
			} catch (Exception e) {
				tx.rollback();
				throw new GranException(e);
			} finally {
				session.close();
			}
		} catch (Exception e) {
			throw new GranException(e);
		}
	}
}
