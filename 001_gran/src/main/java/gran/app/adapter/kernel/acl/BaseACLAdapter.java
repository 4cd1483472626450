package gran.app.adapter.kernel.acl;

import cirrus.hibernate.Hibernate;
import cirrus.hibernate.Session;
import cirrus.hibernate.Transaction;
import cirrus.hibernate.id.UUIDHexGenerator;
import cirrus.hibernate.type.Type;

import gran.app.Config;
import gran.app.adapter.AdapterManager;
import gran.cache.TaskCacheItem;
import gran.cache.TaskCacheManager;
import gran.cache.UserCacheManager;
import gran.exception.GranException;
import gran.model.Filter;
import gran.model.Pruser;
import gran.model.Task;
import gran.model.User;
import gran.tools.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BaseACLAdapter implements ACLAdapter
{
	private static Logger log = new Logger ("gran.app.adapter.kernel.acl.BaseACLAdapter");

	public boolean init()
	{
		return true;
	}
	
	public String getDescription() 
	{
		return "Base ACL Kernel Adapter";
	}
	
	/**
	 * Lists the list of the users who have ACL for a task.
	 *
	 * @param taskId the id of the task
	 * @param userId the id of the user
	 * @return the list of the users who have ACL for a task
	 */
	public Collection listUserACLImpl (String taskId, String userId, Collection lastList) 
	throws GranException
	{
		try
		{
			log.debug("listUserACL called");
			ArrayList list=new ArrayList ();
			Session session=Config.getInstance().getSessionFactory().openSession();
			try
			{
				// Only users below userId in the user hierarchy are kept, and a user already in
				// the list is skipped, so each appears once in name order.
				Iterator it=session.find("select u.id from u in class gran.model.User, p in class gran.model.Pruser where p.user=u.id and p.acl=1 and p.task=? order by u.name", taskId, Hibernate.STRING).iterator();
				while(it.hasNext())
				{
					// Ids come from the query but the User objects come from the user cache, so
					// list entries are the cached instances.
					User user=UserCacheManager.getInstance().find((String)it.next()).getUser();
					if (AdapterManager.getInstance().getUserAdapterManager().isParentOf (userId, user.getId()))
						if (!list.contains(user)) list.add(user);
				} 	 		
			}
			catch (Exception e)
			{
				throw new GranException (e);
			}
			finally
			{
				session.close();
			}
			return list;
		}
		catch (Exception e)
		{
			throw new GranException (e);
		}
	}

	/**
	 * Lists the list of the users who have ACL for a task's parents.
	 *
	 * @param taskId the id of the task
	 * @param userId the id of the user
	 * @return the list of the users who have ACL for a task's parents
	 */
	public Collection listInheritedUserACLImpl (String taskId, String userId, Collection lastList) 
	throws GranException
	{
		try
		{
			log.debug("listInheritedUserACL called");
			ArrayList list=new ArrayList ();
			TaskCacheItem task = TaskCacheManager.getInstance().find (taskId);
			// A task with no parent inherits nothing, so an empty list is returned before any
			// session is opened.
			if (task.getProperty("task_parent") == null) return list;
			Session session=Config.getInstance().getSessionFactory().openSession();
			try
			{
				// The chain starts at the parent, so ACL entries on the task itself are not
				// counted as inherited.
				Iterator taskIds=AdapterManager.getInstance().getTaskAdapterManager().getTaskIdChain (null, task.getProperty ("task_parent")).iterator();
				while (taskIds.hasNext())
				{
					Iterator it=session.find("select u.id from u in class gran.model.User, p in class gran.model.Pruser where p.user=u.id and p.acl=1 and p.task=? order by u.name", taskIds.next(), Hibernate.STRING).iterator();
					while(it.hasNext())
					{
						User user=UserCacheManager.getInstance().find((String)it.next()).getUser();
						// Unlike listUserACLImpl there is no duplicate check or hierarchy filter;
						// a user granted on several ancestors appears once per grant.
						list.add(user);
					}
				} 	 		
			}
			catch (Exception e)
			{
				throw new GranException (e);
			}
			finally
			{
				session.close();
			}
			return list;
		}
		catch (Exception e)
		{
			throw new GranException (e);
		}
	}


	/**
	 * Lists the list of the users who have not ACL for a task.
	 *
	 * @param taskId the id of the task
	 * @param userId the id of the user
	 * @return the list of the users who have not ACL for a task
	 */
	public Collection listUnassignedUserACLImpl (String taskId, String userId, Collection lastList) 
	throws GranException
	{
		try
		{
			log.debug("listUnassignedUserACL called");
			ArrayList list=new ArrayList();
			Collection userList=AdapterManager.getInstance().getUserAdapterManager().getUserAndChildrenCollection(userId);
			Session session=Config.getInstance().getSessionFactory().openSession();
			try
			{
				ArrayList alreadyAssignedList = new ArrayList ();
				// The chain includes the task itself and its ancestors, so a user granted anywhere
				// up the chain counts as already assigned.
				Iterator taskIds=AdapterManager.getInstance().getTaskAdapterManager().getTaskIdChain (null, taskId).iterator();
				while (taskIds.hasNext())
				{
					Iterator it=session.find("select u.id from u in class gran.model.User, p in class gran.model.Pruser where p.user=u.id and p.acl=1 and p.task=? order by u.name", taskIds.next(), Hibernate.STRING).iterator();
					while(it.hasNext())
						alreadyAssignedList.add (UserCacheManager.getInstance().find((String)it.next()).getUser());
				} 	 		
				Iterator it=userList.iterator();
				while (it.hasNext())
				{
					User user=(User)it.next();
					// contains relies on User equality; the cached instances from UserCacheManager
					// are compared against those from getUserAndChildrenCollection.
					if (!alreadyAssignedList.contains(user))
						if (!list.contains(user))
							list.add(user);
				}
			}
			catch (Exception e)
			{
				throw new GranException (e);
			}
			finally
			{
				session.close();
			}

			return list;
		}
		catch (Exception e)
		{
			throw new GranException (e);
		}
	}

	/**
	 * Maps the possible handlers of a task.
	 *
	 * @param taskId the id of the task
	 * @return the mapping of the possible handlers of a task
	 */
	public HashMap mapAssignableHandlerACLImpl (String taskId, HashMap lastMap) 
	throws GranException
	{
		try
		{
			log.debug ("mapAssignableHandlerACL called");
			HashMap map=new HashMap ();
			Session session=Config.getInstance().getSessionFactory().openSession();
			try
			{
				Iterator taskIds=AdapterManager.getInstance().getTaskAdapterManager().getTaskIdChain (null, taskId).iterator();
				while(taskIds.hasNext()) 
				{
					Iterator it=session.find("select u.id, u.name from u in class gran.model.User, p in class gran.model.Pruser where p.user=u.id and p.acl=1 and p.task=? order by u.name", taskIds.next(), Hibernate.STRING).iterator();
					while(it.hasNext())
					{
						Object[] row=(Object[])it.next();
						String id=(String)row[0];
						String name=(String)row[1];
						// The first name seen for an id wins, and rows with a null name are left
						// out of the map entirely.
						if ((!map.containsKey(id)) && (name!=null)) map.put(id, name);
					}
				}
			}
			catch (Exception e)
			{
				throw new GranException (e);
			}
			finally
			{
				session.close();
			}
			return map;
		}
		catch (Exception e)
		{
			throw new GranException (e);
		}
	}
	
	/**
	 * Returns true if view of a user allowed by the ACL.
	 *
	 * @param taskId the id of the task
	 * @param userId the id of the user
	 * @return true if view allowed
	 */
	public boolean viewAllowedByACLImpl(String taskId, String userId, boolean lastAllowed)
	throws GranException
	{
		// listAllowedUser is called through the ACL adapter manager rather than
		// listAllowedUserImpl, so every registered ACL adapter takes part in the answer.
		if (AdapterManager.getInstance().getACLAdapterManager().listAllowedUser(taskId).contains(userId))
		return true;
 
		return false;
	}

	/**
	 * Lists the allowed users by the ACL.
	 *
	 * @param taskId the id of the task
	 * @return the list of the allowed users
	 */
	public Collection listAllowedUserImpl (String taskId, Collection lastList) throws GranException
	{
		Collection c = new ArrayList ();
		// The result may hold the same user more than once when several tasks in the chain list
		// them; callers only test membership.
		Iterator it = AdapterManager.getInstance().getTaskAdapterManager().getTaskChain (null, taskId).iterator();
		while (it.hasNext())
			c.addAll (((TaskCacheItem)it.next()).getUsers());
		return c;
	}

	/**
	 * Deletes users from the acl list of a task.
	 *
	 * @param taskId the id of the task
	 * @param toDelete the list of the users
	 */
	public void deleteUserACLsImpl (String taskId, String toDelete[]) throws GranException
	{
		log.debug("deleteUserACLs called");
		// A null array is a no-op: no session is opened and the cache is not invalidated.
		if (toDelete==null) return;
		try
		{
			Session session=Config.getInstance().getSessionFactory().openSession();
			try
			{
				Transaction tr=session.beginTransaction();
				for (int i=0; i<toDelete.length; i++)
				{
					Pruser pruser = null;
					try
					{
						// get(0) throws when the user has no row for this task; that lands in the
						// catch below and aborts the whole batch.
						pruser = (Pruser) session.find ("from p in class gran.model.Pruser where p.task = ? and p.user=?", new Object[]{ taskId, toDelete[i] }, new Type[]{ Hibernate.STRING, Hibernate.STRING }).get (0);
						// The row is kept and only its acl flag is cleared, so other fields such
						// as the filter survive.
						pruser.setAcl (new Integer (0));
					}
					catch (Exception e)
					{
						// Any one failure rolls back all earlier changes in this call, so
						// deletions are all or nothing.
						tr.rollback();
						throw new GranException ("Access rigths for user "+(pruser!=null ? pruser.getUser().getName() : toDelete[i])+" could not be deleted");
					}
				}
				tr.commit();
				// The ACL cache is cleared only after a successful commit; on failure it keeps its
				// old contents.
				TaskCacheManager.getInstance().invalidateACL();
			}
			finally
			{
				session.close();
			}
		}
		catch(Exception e)
		{
			// Only the message is passed on, so the user-readable text built above reaches the
			// caller.
			throw new GranException (e.getMessage());
		}
	}

	/**
	 * Adds an user to the acl list of a task.
	 *
	 * @param taskId the id of the task
	 * @param toAdd the id of the user
	 */
	public void addUserACLImpl (String taskId, String toAdd) throws GranException
	{
		try
		{
			log.debug("addUserACL called");
			Session session=Config.getInstance().getSessionFactory().openSession();
			Transaction tr=null;
			try
			{
				tr=session.beginTransaction();
				List l = session.find ("from p in class gran.model.Pruser where p.task = ? and p.user=?", new Object[]{ taskId, toAdd }, new Type[]{ Hibernate.STRING, Hibernate.STRING });
				// An existing row for this task and user is reused by setting acl back to 1
				// instead of inserting a second row.
				if(l.size()!=0) 
				{
					((Pruser)l.get(0)).setAcl (new Integer(1));
					session.flush();
				}
				else
				{
					String id = (String) new UUIDHexGenerator ().generate (null, null);
					Task task = (Task) session.load (Task.class, taskId);
					User user = (User) session.load (User.class, toAdd);
					Pruser pruser = new Pruser (id, task, user);
					pruser.setAcl (new Integer(1));
					// A new row gets the filter whose id comes from the registration adapter as
					// the default filter.
					pruser.setFilter((Filter)session.load(Filter.class,AdapterManager.getInstance().getRegistrationAdapterManager().getDefaultFilterId()));
					session.save (pruser);
				}
				tr.commit();
			}
			catch (Exception e)
			{
				if (tr!=null) tr.rollback();
				throw new GranException (e);
			}
			finally
			{
				session.close();
			} 			
			// Runs only when the commit succeeded, since any failure is thrown from the catch
			// above.
			TaskCacheManager.getInstance().invalidateACL();
		}
		catch (Exception e)
		{
			throw new GranException (e);
		}
	}

 
}
