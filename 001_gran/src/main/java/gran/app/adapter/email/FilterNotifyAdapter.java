package gran.app.adapter.email;

import gran.app.adapter.Adapter;
import gran.exception.GranException;

public interface FilterNotifyAdapter extends Adapter  {
	/**
	 * result holds the previous adapter's text in FilterNotifyAdapterManager's chain, and is null
	 * for the first adapter. Return it to pass it on unchanged.
	 */
	public String getMsgTextImpl(String taskId, String userId, String messageId, String style, String result) throws GranException;

	public String getMsgSubjectImpl(String taskId, String userId, String messageId, String oldData) throws GranException;

  public String getMsgTypeImpl(String newValue);

	public void sendMsgImpl(String taskId, String userId, String msgText, String msgType) throws GranException;
}
