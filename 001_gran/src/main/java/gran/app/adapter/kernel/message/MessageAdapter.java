package gran.app.adapter.kernel.message;

import gran.app.adapter.kernel.KernelAdapter;
import gran.app.filter.FValue;
import gran.exception.GranException;

import java.util.Collection;

/**
 * Message Kernel Adapter
 */
public interface MessageAdapter extends KernelAdapter {

	/**
	 * The messages of a task that the user may see and the filter lets pass; receives the result of
	 * the previous adapter.
	 */
	Collection getMessageListImpl(String taskId, String userId, FValue filter, Collection messages) throws GranException;

	/**
	 * Adds a message to a task: a workflow step of the given message type with its hours, handler
	 * and resolution.
	 */
	void addMessageImpl(String taskId, String userId, String workflowId, String mstatusId, String text,
			String hours, String minutes, String handlerId, String resolutionId) throws GranException;
}
