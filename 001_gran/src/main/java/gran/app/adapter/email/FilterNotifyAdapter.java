/*
 * Contract for one filter-notification adapter: build the message text, subject and type, and send
 * the message. The text, subject and type calls take one extra argument, which
 * FilterNotifyAdapterManager fills with the previous adapter's output.
 */
package gran.app.adapter.email;

import gran.app.adapter.Adapter;
import gran.exception.GranException;

public interface FilterNotifyAdapter extends Adapter  {
	public String getMsgTextImpl(String message, String filterId, String userId, String taskId, String result) throws GranException;

	public String getMsgSubjectImpl(String taskId, String userId, String prefix, String oldData) throws GranException;

  public String getMsgTypeImpl(String newValue);

	public void sendMsgImpl(String message, String filterId, String userId, String taskId) throws GranException;
}
