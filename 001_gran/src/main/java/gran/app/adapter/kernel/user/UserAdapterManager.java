/*
 * Fans each user operation out over the ordered collection of UserAdapter instances given to the
 * constructor. Value methods start from null, false or 0, pass the running result into each
 * adapter and return whatever the last adapter gave. Void methods simply call every adapter with
 * the same arguments. With an empty collection the value methods return the starting value and the
 * void methods do nothing. An exception from any adapter ends the loop, so later adapters are not
 * called for that operation and earlier ones are not undone.
 */
package gran.app.adapter.kernel.user;

import gran.app.slider.UserSlider;
import gran.exception.CantCreateUserException;
import gran.exception.GranException;
import gran.exception.UsersLimitExceedException;
import gran.model.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Calls every user adapter in a chain, passing each one the previous result
 */
public class UserAdapterManager {
	/**
	 * The adapters in call order. The constructor stores the caller's collection itself, so later
	 * changes to it change the chain.
	 */
	private Collection ula;
	/**
	 * The returned User is what the last adapter produced. An adapter that ignores lastRetVal, as
	 * BaseUserAdapter does, overrides anything earlier adapters returned.
	 */
	public User createUser(String parentId, String login, String name,
			String prstatusId)
			throws CantCreateUserException,
			UsersLimitExceedException, GranException {
		User lastRetVal = null;
		UserAdapter current;
		Iterator itr = ula.iterator();
		while(itr.hasNext()){
			current = (UserAdapter) itr.next();
			lastRetVal = current.createUserImpl(parentId, login, name, prstatusId,
				lastRetVal);
		}
		return lastRetVal;
	}
	/**
	 * Every adapter receives the same id array. Deletions already committed by earlier adapters
	 * stay in place if a later one throws.
	 */
	public void deleteUsers(String[] ids)
			throws CantCreateUserException,
			UsersLimitExceedException, GranException {
		UserAdapter current;
		Iterator itr = ula.iterator();
		while(itr.hasNext()){
			current = (UserAdapter) itr.next();
			current.deleteUsersImpl(ids);
		}
	}

	public void changePassword(String id, String p1, String p2)
	throws  GranException {
		UserAdapter current;
		Iterator itr = ula.iterator();
		while(itr.hasNext()){
			current = (UserAdapter) itr.next();
			current.changePasswordImpl(id, p1, p2);
		}
	}
	
	public void updateUser(String id, String login, String name, String tel,
			String email, String smsmail, String prstatusId, String managerId,
			String tz, String loc) throws GranException {
		UserAdapter current;
		Iterator itr = ula.iterator();
		while(itr.hasNext()){
			current = (UserAdapter) itr.next();
			current.updateUserImpl(id, login, name, tel, email, smsmail, prstatusId,
				managerId, tz, loc);
		}
	}
	
	public Collection getPossibleManager(String id, String parentId)
	throws GranException {
		Collection lastRetVal = null;
		UserAdapter current;
		Iterator itr = ula.iterator();
		while(itr.hasNext()){
			current = (UserAdapter) itr.next();
			lastRetVal = current.getPossibleManagerImpl(id, parentId, lastRetVal);
		}
		return lastRetVal;
	}
	
	public User authenticate(String login, String password)
	throws GranException {
		User lastRetVal = null;
		UserAdapter current;
		Iterator itr = ula.iterator();
		while(itr.hasNext()){
			current = (UserAdapter) itr.next();
			lastRetVal = current.authenticateImpl(login, password, lastRetVal);
		}
		return lastRetVal;
	}
	
	public HashMap getActionsHash(String id)
	throws GranException {
		HashMap lastRetVal = null;
		UserAdapter current;
		Iterator itr = ula.iterator();
		while(itr.hasNext()){
			current = (UserAdapter) itr.next();
			lastRetVal = current.getActionsHashImpl(id, lastRetVal);
		}
		return lastRetVal;
	}

	/**
	 * Starts from false and returns only the last adapter's answer, so an earlier true is lost
	 * unless later adapters carry lastResult forward.
	 */
	public boolean viewAllowed(String userId, String byId)
		throws GranException{
		boolean lastResult = false;
		UserAdapter current;
		Iterator itr = ula.iterator();
		while(itr.hasNext()){
			current = (UserAdapter) itr.next();
			lastResult = current.viewAllowedImpl(userId, byId, lastResult);
		}
		return lastResult;
	}
	
	public UserSlider getUserList(String managerId, int page)
	throws GranException {
		UserSlider lastRetVal = null;
		UserAdapter current;
		Iterator itr = ula.iterator();
		while(itr.hasNext()){
			current = (UserAdapter) itr.next();
			lastRetVal = current.getUserListImpl(managerId, page, lastRetVal);
		}
		return lastRetVal;
	}

	public ArrayList getUserChain(String topUserId, String downUserId)
	throws GranException {
		ArrayList lastRetVal = null;
		UserAdapter current;
		Iterator itr = ula.iterator();
		while(itr.hasNext()){
			current = (UserAdapter) itr.next();
			lastRetVal = current.getUserChainImpl(topUserId, downUserId, lastRetVal);
		}
		return lastRetVal;
	}

	public ArrayList getUserIdChain(String topUserId, String downUserId)
	throws GranException {
		ArrayList lastRetVal = null;
		UserAdapter current;
		Iterator itr = ula.iterator();
		while(itr.hasNext()){
			current = (UserAdapter) itr.next();
			lastRetVal = current.getUserIdChainImpl(topUserId, downUserId, lastRetVal);
		}
		return lastRetVal;
	}

	public Collection getUserAndChildrenCollection(String userId)
	throws GranException {
		Collection col = null;
		UserAdapter current;
		Iterator itr = ula.iterator();
		while(itr.hasNext()){
			current = (UserAdapter) itr.next();
			col = current.getUserAndChildrenCollectionImpl(userId, col);
		}
		return col;
	}
	
	public boolean isParentOf(String userId, String childId)
	throws GranException {
		boolean lastResult = false;
		UserAdapter current;
		Iterator itr = ula.iterator();
		while(itr.hasNext()){
			current = (UserAdapter) itr.next();
			lastResult = current.isParentOfImpl(userId, childId, lastResult);
		}
		return lastResult;
	}
	
	public boolean hasChildren(String userId)
	throws GranException {
		boolean lastResult = false;
		UserAdapter current;
		Iterator itr = ula.iterator();
		while(itr.hasNext()){
			current = (UserAdapter) itr.next();
			lastResult = current.hasChildrenImpl(userId, lastResult);
		}
		return lastResult;
	}
	
	/**
	 * Starts at 0 and returns the last adapter's count, not a sum over the chain.
	 */
	public int countUDF(String user_id)	throws GranException {
		int lastResult = 0;
		UserAdapter current;
		Iterator itr = ula.iterator();
		while(itr.hasNext()){
			current = (UserAdapter) itr.next();
			lastResult = current.countUDFImpl(user_id, lastResult);
		}
		return lastResult;
	}
	
	public Collection getChildren(String id) throws GranException {
		Collection lastRetVal = null;
		UserAdapter current;
		Iterator itr = ula.iterator();
		while(itr.hasNext()){
			current = (UserAdapter) itr.next();
			lastRetVal = current.getChildrenImpl(id, lastRetVal);
		}
		return lastRetVal;
	}


	/**
	 * The collection must be non-null, or every call fails on ula.iterator().
	 */
	public UserAdapterManager(Collection ula){
		this.ula = ula;
	}
}
