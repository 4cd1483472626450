/*
 * Runs every ExportAdapter in the collection's iteration order for the same task and user. A
 * GranException from one adapter stops the rest.
 */
package gran.app.adapter.export;

import gran.exception.GranException;

import java.util.Collection;
import java.util.Iterator;

public class ExportAdapterManager {

	private Collection adapters;

	public void export(String taskId, String userId) throws GranException {
		for (Iterator i = adapters.iterator(); i.hasNext();) {
			ExportAdapter adapter = (ExportAdapter) i.next();
			adapter.exportImpl(taskId, userId);
		}
	}


	public ExportAdapterManager(Collection adapters) {
		this.adapters = adapters;
	}
}
