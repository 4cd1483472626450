/*
 * Passes message calls to every message adapter in order. The list call threads each adapter's
 * collection into the next and returns the last one, or null when there are no adapters. Adding a
 * message runs on each adapter.
 */
package gran.app.adapter.kernel.message;

import gran.app.filter.FValue;
import gran.exception.GranException;

import java.util.Collection;
import java.util.Iterator;

public class MessageAdapterManager {
	private Collection adapters;

	public MessageAdapterManager(Collection adapters) {
		this.adapters = adapters;
	}

	public Collection getMessageList(String taskId, String userId, FValue filter) throws GranException {
		Collection result = null;
		for (Iterator i = adapters.iterator(); i.hasNext();)
			result = ((MessageAdapter) i.next()).getMessageListImpl(taskId, userId, filter, result);
		return result;
	}

	/**
	 * A GranException from one adapter stops the loop before the rest are called.
	 */
	public void addMessage(String taskId, String userId, String workflowId, String mstatusId, String text,
			String hours, String minutes, String handlerId, String resolutionId) throws GranException {
		for (Iterator i = adapters.iterator(); i.hasNext();)
			((MessageAdapter) i.next()).addMessageImpl(taskId, userId, workflowId, mstatusId, text, hours, minutes, handlerId, resolutionId);
	}
}
