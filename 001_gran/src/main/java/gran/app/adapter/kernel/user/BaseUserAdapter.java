/*
 * Keeps users in the database and the user cache in step. Create, delete, update and authenticate
 * each open their own Hibernate session and transaction, commit or roll back, and close the
 * session in finally. After a write they invalidate the affected cache entries, so later reads
 * through UserCacheManager see the change. The manager chain walks, the subtree collection and the
 * paged user list read managers and children from the cache; hasChildren and getChildren read the
 * database. viewAllowed, isParentOf and getPossibleManager call back through the
 * UserAdapterManager singleton, so they run the whole adapter chain. Every method that takes a
 * previous result ignores it and builds its own.
 */
package gran.app.adapter.kernel.user;

import cirrus.hibernate.Hibernate;
import cirrus.hibernate.Session;
import cirrus.hibernate.Transaction;
import cirrus.hibernate.id.UUIDHexGenerator;

import gran.app.Config;
import gran.app.Find;
import gran.app.adapter.AdapterManager;
import gran.app.slider.UserSlider;
import gran.cache.TaskCacheManager;
import gran.cache.UserCacheItem;
import gran.cache.UserCacheManager;
import gran.exception.AuthException;
import gran.exception.BadPasswordException;
import gran.exception.CantCreateUserException;
import gran.exception.GranException;
import gran.exception.PasswordMismatchException;
import gran.exception.UsersLimitExceedException;
import gran.model.Prstatus;
import gran.model.User;
import gran.tools.Logger;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class BaseUserAdapter implements UserAdapter {

	private static Logger log = new Logger("gran.app.adapter.kernel.user.BaseUserAdapter");

	public boolean init() {
		return true;
	}

	public String getDescription() {
		return "Base User Kernel Adapter";
	}

	/**
	 * Works in three stages. First the license check. Then one transaction saves a user with a
	 * fresh UUID hex id under the loaded parent and prstatus. Last, after that session is closed,
	 * come the follow-up calls for the child limit, the password and the cache.
	 * UsersLimitExceedException is thrown outside the try and reaches the caller as is. Any later
	 * failure, including the CantCreateUserException from the rollback, reaches it wrapped in
	 * GranException.
	 */
	public User createUserImpl(String parentId, String login, String name, String prstatusId,
			User lastRetVal) throws CantCreateUserException, UsersLimitExceedException, GranException {
		Transaction tx = null;
		log.debug("createNewUser called");
		log.assertVal(parentId != null, "parent is null");
		log.assertVal(login != null, "login is null");
		log.assertVal(name != null, "name is null");
		if (login == null || name == null)
			throw new GranException("User login or user name is null");

		Session sess = null;
		User u = null;

		// check if the license allows creating one more user

		if (!AdapterManager.getInstance().getLicenseAdapterManager().canCreateUser(parentId))
			throw new UsersLimitExceedException();

		try {
			sess = Config.getInstance().getSessionFactory().openSession(); 
			tx = sess.beginTransaction();
			String userId = null;
			try {
				UUIDHexGenerator uuid = new UUIDHexGenerator();

				// find parent
				User parent = (User)sess.load(User.class, parentId);

				userId = (String)uuid.generate(null, null);

				u = new User(userId, login, name, (Prstatus)sess.load(Prstatus.class, prstatusId), parent);

				sess.save(u);

				tx.commit();
			} catch (Exception e) {
				tx.rollback();
				throw new CantCreateUserException(e);
			} finally {
				sess.close();
			}

			// The new user is given a child limit of 0 through the license adapter chain.
			AdapterManager.getInstance().getLicenseAdapterManager().setMaximumChildAllowed(userId, new Integer(0));

			// final - set random initial password
			String newPass = "p" + new BigInteger(64, new SecureRandom()).toString(36);

			// The same random value is passed as both arguments, so the equality check in
			// changePasswordImpl passes. It is "p" plus a 64-bit random number in base 36, at most
			// 14 characters. Going through the manager means every adapter in the chain sets it.
			AdapterManager.getInstance().getUserAdapterManager().changePassword(userId, newPass, newPass);
			// The entries for the new user and its parents are dropped, then the user is looked up
			// again; the returned item is not used.
			UserCacheManager.getInstance().invalidateUserAndParents(u.getId());
			UserCacheManager.getInstance().find(u.getId());

		} catch (Exception e) {
			throw new GranException(e);
		}

		return u; 
	}
	/**
	 * Deletes all ids in one transaction. Each delete is flushed at once, so a failing id is
	 * caught inside the loop, which rolls back the whole batch before throwing. The finally block
	 * closes the session and invalidates the cache for every id and for the task cache's users,
	 * whether or not the delete succeeded. A null array does nothing. The outer catch keeps only
	 * the message of whatever failed.
	 */
	public void deleteUsersImpl(String[] ids) throws GranException {
		log.debug("deleteUsers called");
		if (ids == null)
			return;

		try {
			Session sess = Config.getInstance().getSessionFactory().openSession(); 
			try {
				Transaction tx = sess.beginTransaction();
				for (int i = 0; i<ids.length; i++) {
					User u = null;
					try {

						u = (User)sess.load(User.class, ids[i]);

						sess.delete(u);
						sess.flush();
					} catch (Exception e) {
						tx.rollback();
						// The name comes from the loaded user when load returned one, otherwise
						// the raw id is used.
						throw new GranException("User "+(u != null ? u.getName() : ids[i])+" could not be deleted");
					}
				}
				tx.commit();
			} finally {    
				sess.close();
				for (int i=0; i<ids.length; i++) {
					UserCacheManager.getInstance().invalidateUserAndParents(ids[i]);
				}
				TaskCacheManager.getInstance().invalidateUsers();
			}
		} catch (Exception e) {
			throw new GranException(e.getMessage());
		}
	}

	/**
	 * The two passwords must be equal by compareTo. A mismatch throws PasswordMismatchException
	 * before the try, so it is not wrapped. The user is found by primary key and the password is
	 * handed to the auth adapter chain; any failure there becomes BadPasswordException.
	 */
	public void changePasswordImpl(String id, String p1, String p2) throws BadPasswordException, GranException {
		User u = null;
		log.debug("changePassword called");
		log.assertVal(id != null, "Id is null");

		if (p1.compareTo(p2)!=0)
			throw new PasswordMismatchException();

		try {
			u = Find.findUserByPrimaryKey(id);

			AdapterManager.getInstance().getAuthAdapterManager().changePassword(u, p1);
		} catch (Exception e) {
			throw new BadPasswordException(e);
		}
	}
	/**
	 * Overwrites login, name, contact fields, timezone, locale and prstatus with the given values,
	 * nulls included, in one transaction. An empty managerId counts as null, and a user cannot be
	 * named as its own manager. oldManagerId is read before any change, so the cache step
	 * afterwards can tell whether the manager moved.
	 */
	public void updateUserImpl(String id, String login, String name, String tel, String email,
			String smsmail, String prstatusId, String managerId,
			String tz, String loc) throws GranException {

		log.debug("saveUser called");
		Session sess = null;
		Transaction tx = null;
		User u = null;
		try {
			if (managerId != null && managerId.equals(""))
				managerId = null;

			sess = Config.getInstance().getSessionFactory().openSession(); 
			tx = sess.beginTransaction();
			String oldManagerId = null;
			try {
				u = (User)sess.load(User.class, id);

				if(u.getManager()!=null)
					oldManagerId = u.getManager().getId();


				if (id.equals(managerId))
					throw new GranException("Invalid parent");

				u.setTimezone(tz);
				u.setLocale(loc);

				u.setLogin(login);
				u.setName(name);
				u.setTel(tel);
				u.setEmail(email);
				u.setSmsmail(smsmail);

				u.setPrstatus((Prstatus)sess.load(Prstatus.class, prstatusId));
				// The manager is replaced or, for a null managerId, removed only when the user
				// already has one, so a user with no manager keeps none whatever managerId says.
				if (u.getManager() != null) {
					u.setManager(managerId == null ? null : (User)sess.load(User.class, managerId));
				}
				sess.flush();
				tx.commit();
			} catch (Exception e) {
				tx.rollback();
				throw new GranException(e);
			} finally {
				sess.close();
			}


			// The invalidation is narrowed to this user and its parents only when the user had a
			// manager equal to the new managerId. In every other case, including a user with no
			// manager, the whole user cache is dropped. Example: old manager M with managerId M
			// takes the narrow path; old M with N or null takes the full one.
			if (oldManagerId != null && oldManagerId.equals(managerId)){
				UserCacheManager.getInstance().invalidateUserAndParents(id);
			}else{
				UserCacheManager.getInstance().invalidate();
			}
		} catch (Exception e) {
			throw new GranException(e);
		}
	}
	/**
	 * Returns parentId's subtree, parentId included, minus id's subtree, id included, so neither
	 * the user nor any descendant is offered as its manager. Example: P has children A and B, and
	 * A has child C; for id A the result is P and B.
	 */
	public Collection getPossibleManagerImpl(String id, String parentId, Collection lastRetVal) throws GranException {
		Collection c = new ArrayList();
		Collection excluded = null;

		log.debug("getPossibleManager called");
		excluded = AdapterManager.getInstance().getUserAdapterManager().getUserAndChildrenCollection(id);

		Collection tmp = AdapterManager.getInstance().getUserAdapterManager().getUserAndChildrenCollection(parentId);
		Iterator itr = tmp.iterator();
		User user;
		while (itr.hasNext()) {
			user = (User)itr.next();
			if (!excluded.contains(user))
				c.add(user);
		}
		return c;
	}
	/**
	 * Finds users by login with HQL and takes the first match, then asks the auth adapter chain to
	 * authorize the password. No match or a refused password raises AuthException carrying the
	 * login. It then stamps lastVisited and commits, and invalidates the user's cache entry after
	 * the commit. The returned User was loaded in a session that is closed by then.
	 */
	public User authenticateImpl(String login, String password, User lastRetVal) throws GranException, AuthException {
		User user = null;
		Session sess = null;
		Transaction tx = null;
		log.debug("authenticate called");
		try {
			sess = Config.getInstance().getSessionFactory().openSession(); 
			tx = sess.beginTransaction();

			try {
				List l;

				l = sess.find("from u in class gran.model.User where user_login=?", login, Hibernate.STRING); 

				if(l==null || l.size()==0)
					throw new AuthException(login);

				user=(User) l.get(0);

				if (user == null)	return null;
				else {
					if (!AdapterManager.getInstance().getAuthAdapterManager().authorize(user, password))
						throw new AuthException(login);
					else
						log.debug("Password OK");
				}

				// A null active flag counts as active; only the value 0 locks the account.
				if (user.getActive()!=null) {
					if(user.getActive().equals(new Integer(0)))
						throw new GranException("Your account is locked");
				}

				log.debug("User " + user.getLogin() + " was logged");
				user.setLastVisited(new Timestamp(System.currentTimeMillis()));
				sess.flush();

				tx.commit();
				UserCacheManager.getInstance().invalidateUser(user.getId());

			} catch (GranException e) {
				tx.rollback();
				throw new GranException(e);
			} finally {
				sess.close();
			}
		} catch (Exception e) {
			throw new GranException(e); 
		}

		return user;
	}
	/**
	 * True when the ids are equal, or when byId lies on the manager chain above userId. In this
	 * class's walk, getUserIdChain(byId, userId) returns null only when climbing from userId never
	 * meets byId.
	 */
	public boolean viewAllowedImpl(String userId, String byId,	boolean lastResult) throws GranException {
		log.debug("viewAllowedImpl called");

		if (userId.equals(byId)) return true;

		boolean bRet = false;

		if(AdapterManager.getInstance().getUserAdapterManager().getUserIdChain(byId,userId)!=null)
			bRet = true;

		return bRet;
	}
	/**
	 * Collects the names of roles tied through Rolestatus to the user's prstatus. Each name is
	 * both key and value, so the map acts as a set and repeated names collapse. An id with no
	 * matching rows gives an empty map.
	 */
	public HashMap getActionsHashImpl(String id, HashMap lastRetVal)throws GranException {
		log.debug("loadActions called");

		HashMap actHash = new HashMap();

		try {
			Session sess = Config.getInstance().getSessionFactory().openSession(); 
			try {

				String query = "select r.name from r in class gran.model.Role, rs in class gran.model.Rolestatus, p in class gran.model.Prstatus, u in class gran.model.User " +
				"where rs.role=r.id and rs.prstatus=p.id and u.prstatus=p.id and u.id = ?";

				Iterator acts = sess.find(query, id, Hibernate.STRING).iterator();

				Object roleName = null;

				while (acts.hasNext()) {
					roleName = acts.next();
					actHash.put(roleName,roleName);
				}
			} catch (Exception e) {
				throw new GranException(e);
			} finally {
				sess.close();
			}
		} catch(Exception e) {
			throw new GranException(e);
		}
		return actHash;
	}	
	/**
	 * Takes the manager's direct children from the cache and sorts them with a TreeSet, which
	 * relies on the natural ordering of User. It then splits them into pages of 50. The incoming
	 * results argument is replaced, not used.
	 */
	public UserSlider getUserListImpl(String id, int page, UserSlider results) throws GranException {
		log.debug("getUsersList called");

		log.assertVal(id != null, "managerid is null");
		try {
			Collection coll;
			coll = UserCacheManager.getInstance().find(id).getChildren();

			results = new UserSlider(new TreeSet(coll), 50, id);
			results.setPage(page);

		} catch (Exception e) {
			throw new GranException(e);
		}
		return results;
	}
	/**
	 * Climbs from downUserId through managers via the cache, inserting each item at the front, so
	 * the list runs from the top down to downUserId. topUserId itself is never added, because the
	 * loop stops as soon as the next manager equals it. An empty manager id counts as no manager.
	 * A null topUserId climbs to the root, which is included. A topUserId that is not an ancestor
	 * gives null, and a null downUserId gives an empty list.
	 */
	public ArrayList getUserChainImpl(String topUserId, String downUserId, ArrayList results) throws GranException {
		try {


			ArrayList returned = new ArrayList();
			String currentId = downUserId; // с какого пользователя начинаем подъём по дереву

			if (downUserId == null) { return returned; }

			for (;;) {
				UserCacheItem item = UserCacheManager.getInstance().find(currentId);
				User local = item.getUser();
				returned.add(0, item);
				String tpuid = (local.getManager() == null ? null : local.getManager().getId());
				currentId = tpuid;
				// если считаем до конца (topUserId == null) и менеджера больше нет,
				// или дошли до topUserId, то цепочка готова
				if ((topUserId == null && (tpuid == null || tpuid.equals("") || tpuid.length() == 0)) ||
						(topUserId != null && tpuid != null && !tpuid.equals("") && tpuid.length() != 0 && tpuid.equals(topUserId)))
					break;
				if (topUserId != null && (tpuid == null || tpuid.equals("") || tpuid.length() == 0))
					return null; // считаем до конкретного id, а цепочка закончилась - его нет среди предков
				// иначе продолжаем подниматься
			}
			return returned;
		} catch(Exception e) {
			throw new GranException(e);
		}    }
	/**
	 * Same walk as getUserChainImpl, but it collects ids and treats only null as no manager.
	 * Example: C is managed by B and B by A. (A, C) adds C, sees B, adds B in front, sees A and
	 * stops, giving [B, C]. (null, C) gives [A, B, C]. (D, C) with D unrelated gives null.
	 */
	public ArrayList getUserIdChainImpl(String topUserId, String downUserId, ArrayList results) throws GranException {
		try {

			// если topUserId задано, то поднимаемся до него,
			// если оно равно null, то поднимаемся до конца дерева
			ArrayList returned = new ArrayList();
			String currentId = downUserId; // с какого пользователя начинаем подъём по дереву

			if (downUserId == null) { return returned; }

			for (;;) {
				UserCacheItem item = UserCacheManager.getInstance().find(currentId);
				User local = item.getUser();
				String local_id = local.getId();
				returned.add(0, local_id);
				String tpuid = (local.getManager() == null ? null : local.getManager().getId());
				currentId = tpuid;
				// если считаем до конца (topUserId == null) и менеджера больше нет,
				// или дошли до topUserId, то цепочка готова
				if ((topUserId == null && tpuid == null) ||
						(topUserId != null && tpuid != null && tpuid.equals(topUserId)))
					break;
				if (topUserId != null && tpuid == null)
					return null; // считаем до конкретного id, а цепочка закончилась - его нет среди предков
				// иначе продолжаем подниматься
			}
			return returned;
		} catch(Exception e) {
			throw new GranException(e);
		}	
	}
	/**
	 * Adds the id of every descendant of userId to c, depth first, each child before its own
	 * children, reading children from the cache. It returns the same collection it was given.
	 */
	private final Collection getChildsIdWithRecursion(String userId, Collection c) throws Exception {
		String id = userId;
		Collection coll = c;
		Collection child = UserCacheManager.getInstance().find(id).getChildren();
		if(child != null && !child.isEmpty()){
			Iterator itr = child.iterator();
			while (itr.hasNext()) {
				User us = (User) itr.next();
				coll.add(us.getId());
	        	coll = getChildsIdWithRecursion(us.getId(), coll);    	
	        }
		}
		return coll;
	}
	/**
	 * The id list starts with the user itself, followed by its descendants in depth-first order,
	 * and each id is mapped to its cached User. Example: A has children B and C, and B has child
	 * D. If the cache lists B before C, the result is A, B, D, C.
	 */
	public Collection getUserAndChildrenCollectionImpl(String userId, Collection col) throws GranException {
		log.debug("getUserAndChildrenCollectionImpl called");
		Collection uchId, coll = new ArrayList();
        try {
        	uchId = new ArrayList();
        	uchId.add(userId);
            uchId = getChildsIdWithRecursion(userId, uchId);
        	UserCacheManager ucm = UserCacheManager.getInstance();
	        Iterator itr = uchId.iterator();
	        while (itr.hasNext()) {
	        	String id = (String) itr.next();
                coll.add(ucm.find(id).getUser());
	        }
        } catch (Exception e) {
		        throw new GranException(e);
        }
		return coll;
	}
	/**
	 * False for a null childId and true for equal ids. Otherwise true only if climbing from
	 * childId reaches userId. So isParentOfImpl(x, y) asks the same question as viewAllowedImpl(y,
	 * x).
	 */
	public boolean isParentOfImpl(String userId, String childId, boolean lastResult) throws GranException {
		log.debug("isParentOf called");
		if (childId == null) return false;
		if (userId.equals(childId)) return true;
		boolean bRet = false;
		if(AdapterManager.getInstance().getUserAdapterManager().getUserIdChain(userId, childId)!=null)
			bRet = true;
		return bRet;		
	}
	/**
	 * Loads the user in a fresh session and reads its child set before the session closes; a null
	 * or empty set gives false.
	 */
	public boolean hasChildrenImpl(String userId, boolean lastResult) throws GranException {
		log.debug("hasChildrenImpl called");
		try {
    	Session sess = Config.getInstance().getSessionFactory().openSession(); 
		try {
			User u;
			try {
				u = (User)sess.load(User.class, userId);
				Set myChildren = u.getChildSet();
				return (myChildren!=null && myChildren.size()>0);
			} catch (Exception e) {
				throw new GranException(e);
			}
		} finally {
			sess.close();
		}
    	} catch(Exception e) {
    		throw new GranException(e);
    	}
	}
	/**
	 * Returns how many entries listUDF yields for the user.
	 */
	public int countUDFImpl(String user_id, int lastResult)	throws GranException {
		try {
			// 2 - UDF type of users
			return AdapterManager.getInstance().getUDFAdapterManager().listUDF(user_id, 2).size();
		} catch (Exception e) {
			throw new GranException(e);
		}
	}
	/**
	 * Reads the children from the database, not the cache, and returns them in the child set's
	 * iteration order.
	 */
	public Collection getChildrenImpl(String id, Collection lastRetVal)	throws GranException {
    	try {
    		Set children;
    		User tmp;
    		Collection coll = new ArrayList();
	        Session sess = Config.getInstance().getSessionFactory().openSession();
	        try {
	        	User u = (User)sess.load(User.class, id);
	        	children = u.getChildSet();
	        	Iterator itr = children.iterator();
				while(itr.hasNext()){
	        		tmp = (User) itr.next();
        			// These getters run while the session is still open, so the properties are
        			// read before sess.close(); their return values are discarded.
        			tmp.getManager();
        			tmp.getLocale();
        			tmp.getLogin();
        			tmp.getName();
        			tmp.getEmail();
        			tmp.getLastVisited();
        			tmp.getPrstatus();
        			tmp.getTimezone();
        			coll.add(tmp);
				}
	        } catch (Exception e) {
	        	throw new GranException(e);
	        } finally {
	        	sess.close();
	        }
        	return coll;
        } catch(Exception e) {
        	throw new GranException(e);
        }
	}
}
