/*
 * Steps one access-control adapter supplies for a task: listing user entries, inherited entries
 * and unassigned entries, mapping assignable handlers, checking view permission, listing allowed
 * users, and adding or deleting entries. Each query method takes a trailing argument that
 * ACLAdapterManager fills with the previous adapter's answer, so an adapter can extend or replace
 * it.
 */
package gran.app.adapter.kernel.acl;

import gran.app.adapter.kernel.KernelAdapter;
import gran.exception.GranException;

import java.util.Collection;
import java.util.HashMap;

/**
 * Adapter for task access control lists.
 */
public interface ACLAdapter extends KernelAdapter {
	public Collection listUserACLImpl(String taskId, String userId, Collection result) throws GranException;

	public Collection listInheritedUserACLImpl(String taskId, String userId, Collection result) throws GranException;

	public Collection listUnassignedUserACLImpl(String taskId, String userId, Collection result) throws GranException;

	public HashMap mapAssignableHandlerACLImpl(String taskId, HashMap result) throws GranException;

	public boolean viewAllowedByACLImpl(String taskId, String userId, boolean result) throws GranException;

	public void deleteUserACLsImpl(String taskId, String[] users) throws GranException;

	public void addUserACLImpl(String taskId, String userId) throws GranException;

	public Collection listAllowedUserImpl(String taskId, Collection result) throws GranException;

}
