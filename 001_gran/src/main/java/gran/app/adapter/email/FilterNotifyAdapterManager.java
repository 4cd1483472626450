/*
 * Runs a chain of FilterNotifyAdapter instances in the collection's iteration order. For text,
 * subject and type, each adapter gets the previous adapter's return value, and the last adapter's
 * value is the answer. With an empty collection those three methods return null. A GranException
 * from any adapter propagates at once, so later adapters are skipped.
 */
package gran.app.adapter.email;

import gran.exception.GranException;

import java.util.Collection;
import java.util.Iterator;

public class FilterNotifyAdapterManager {
	/**
	 * Must be non-null, because every method iterates it. Every element is cast to
	 * FilterNotifyAdapter.
	 */
	private Collection adapters;

	public String getMsgText(String message, String filterId, String userId, String taskId) throws GranException {
		String result = null;
		for (Iterator i = adapters.iterator(); i.hasNext();) {
			FilterNotifyAdapter adapter = (FilterNotifyAdapter) i.next();
			// The first adapter receives null as its prior result.
			result = adapter.getMsgTextImpl(message, filterId, userId, taskId, result);
		}
		return result;
	}

	/**
	 * prefix is put in front of the subject. The previous adapter's subject goes in as
	 * oldData.
	 */
	public String getMsgSubject(String taskId, String userId, String prefix) throws GranException {
		String result = null;
		for (Iterator i = adapters.iterator(); i.hasNext();) {
			FilterNotifyAdapter adapter = (FilterNotifyAdapter) i.next();
			result = adapter.getMsgSubjectImpl(taskId, userId, prefix, result);
		}
		return result;
	}

  public String getMsgType() throws GranException {
    String result = null;
		for (Iterator i = adapters.iterator(); i.hasNext();) {
			FilterNotifyAdapter adapter = (FilterNotifyAdapter) i.next();
			// getMsgType has no input of its own, so the first adapter is handed null and each
			// later one gets its predecessor's type.
			result = adapter.getMsgTypeImpl(result);
		}
		return result;
  }

	/**
	 * No value is chained here. With two adapters, both send, unless the first throws, in which
	 * case the second is never reached.
	 */
	public void sendMsg(String message, String filterId, String userId, String taskId) throws GranException {
		for (Iterator i = adapters.iterator(); i.hasNext();) {
			FilterNotifyAdapter adapter = (FilterNotifyAdapter) i.next();
			adapter.sendMsgImpl(message, filterId, userId, taskId);
		}
	}


	public FilterNotifyAdapterManager(Collection adapters) {
		this.adapters = adapters;
	}
}
