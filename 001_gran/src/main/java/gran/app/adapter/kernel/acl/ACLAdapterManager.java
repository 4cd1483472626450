/*
 * Runs a chain of ACLAdapter instances in the collection's iteration order. Query methods feed
 * each adapter the previous adapter's result and return the last one. Update methods call every
 * adapter with the same arguments. A GranException from any adapter propagates immediately and
 * skips the rest.
 */
package gran.app.adapter.kernel.acl;

import gran.exception.GranException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class ACLAdapterManager {
	/**
	 * Must be non-null, because every method iterates it. Each element is cast to ACLAdapter.
	 */
	private Collection adapters;

	public Collection listUserACL(String taskId, String userId) throws GranException {
		Collection result = null;
		for (Iterator i = adapters.iterator(); i.hasNext();) {
			ACLAdapter adapter = (ACLAdapter) i.next();
			// The first adapter receives null. With no adapters the method returns null, which
			// callers must handle. The inherited, unassigned, handler-map and allowed-user queries
			// below follow the same pattern.
			result = adapter.listUserACLImpl(taskId, userId, result);
		}
		return result;
	}

	public Collection listInheritedUserACL(String taskId, String userId) throws GranException {
		Collection result = null;
		for (Iterator i = adapters.iterator(); i.hasNext();) {
			ACLAdapter adapter = (ACLAdapter) i.next();
			result = adapter.listInheritedUserACLImpl(taskId, userId, result);
		}
		return result;
	}

	public Collection listUnassignedUserACL(String taskId, String userId) throws GranException {
		Collection result = null;
		for (Iterator i = adapters.iterator(); i.hasNext();) {
			ACLAdapter adapter = (ACLAdapter) i.next();
			result = adapter.listUnassignedUserACLImpl(taskId, userId, result);
		}
		return result;
	}

	public HashMap mapAssignableHandlerACL(String taskId) throws GranException {
		HashMap result = null;
		for (Iterator i = adapters.iterator(); i.hasNext();) {
			ACLAdapter adapter = (ACLAdapter) i.next();
			result = adapter.mapAssignableHandlerACLImpl(taskId, result);
		}
		return result;
	}

	/**
	 * The starting value is false, so with no adapters viewing is denied. The final answer is
	 * whatever the last adapter returns. If the first returns true and the second ignores its
	 * input and returns false, the result is false.
	 */
	public boolean viewAllowedByACL(String taskId, String userId) throws GranException {
		boolean result = false;
		for (Iterator i = adapters.iterator(); i.hasNext();) {
			ACLAdapter adapter = (ACLAdapter) i.next();
			result = adapter.viewAllowedByACLImpl(taskId, userId, result);
		}
		return result;
	}

	/**
	 * The same users array goes to every adapter, so an adapter that changes it affects those
	 * after it.
	 */
	public void deleteUserACLs(String taskId, String[] users) throws GranException {
		for (Iterator i = adapters.iterator(); i.hasNext();) {
			ACLAdapter adapter = (ACLAdapter) i.next();
			adapter.deleteUserACLsImpl(taskId, users);
		}
	}

	/**
	 * Each adapter records the entry in turn, and a failure partway leaves earlier adapters'
	 * changes in place.
	 */
	public void addUserACL(String taskId, String userId) throws GranException {
		for (Iterator i = adapters.iterator(); i.hasNext();) {
			ACLAdapter adapter = (ACLAdapter) i.next();
			adapter.addUserACLImpl(taskId, userId);
		}
	}

	public Collection listAllowedUser(String taskId) throws GranException {
		Collection result = null;
		for (Iterator i = adapters.iterator(); i.hasNext();) {
			ACLAdapter adapter = (ACLAdapter) i.next();
			result = adapter.listAllowedUserImpl(taskId, result);
		}
		return result;
	}


	/**
	 * The collection is kept as given, and its order fixes the chaining order for every method.
	 */
	public ACLAdapterManager(Collection adapters) {
		this.adapters = adapters;
	}
}
