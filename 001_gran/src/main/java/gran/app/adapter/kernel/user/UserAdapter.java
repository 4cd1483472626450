/*
 * Declares the operations one user adapter supplies to UserAdapterManager, which calls every
 * configured adapter in turn. Each method that returns a value also takes the previous adapter's
 * result as its last argument. The first adapter gets null, false or 0, and an implementation may
 * build on that value or, as BaseUserAdapter does, ignore it.
 */
package gran.app.adapter.kernel.user;

import gran.app.adapter.kernel.KernelAdapter;
import gran.app.slider.UserSlider;
import gran.exception.BadPasswordException;
import gran.exception.CantCreateUserException;
import gran.exception.GranException;
import gran.exception.UsersLimitExceedException;
import gran.model.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public interface UserAdapter extends KernelAdapter {

	public User createUserImpl(String parentId, String login, String name, String prstatusId, User lastRetVal)
	throws CantCreateUserException, UsersLimitExceedException, GranException;
	
	public void deleteUsersImpl(String[] ids)
	throws GranException;

	public void changePasswordImpl(String id, String p1, String p2)
	throws BadPasswordException, GranException;
	
	public void updateUserImpl(String id, String login, String name, String tel,
			String email, String smsmail, String prstatusId, String managerId,
			String tz, String loc) throws GranException;
	
	public Collection getPossibleManagerImpl(String id, String parentId, Collection lastRetVal)
	throws GranException;
	
	/**
	 * Only GranException is declared here, so an implementation's AuthException must be a
	 * GranException subtype or unchecked to be thrown through this method.
	 */
	public User authenticateImpl(String login, String password, User lastRetVal)
	throws GranException;
	
	public boolean viewAllowedImpl(String userId, String byId, boolean lastResult)
	throws GranException;
	
	public HashMap getActionsHashImpl(String id, HashMap lastRetVal)
	throws GranException;	

	public UserSlider getUserListImpl(String managerId, int page, UserSlider lastRetVal)
	throws GranException;
	
	public ArrayList getUserChainImpl(String topUserId, String downUserId, ArrayList lastRetVal)
	throws GranException;
	
	public ArrayList getUserIdChainImpl(String topUserId, String downUserId, ArrayList lastRetVal)
	throws GranException; 
	
	public Collection getUserAndChildrenCollectionImpl(String userId, Collection col)
	throws GranException;
	
	public int countUDFImpl(String user_id, int lastResult)
	throws GranException;
	
	public Collection getChildrenImpl(String id, Collection lastRetVal)
	throws GranException;
	
	public boolean isParentOfImpl(String userId, String childId, boolean lastResult)
	throws GranException;
	
	public boolean hasChildrenImpl(String userId, boolean lastResult)
	throws GranException;
}
