/*
 * Contract for one export step, run for a given task and user.
 */
package gran.app.adapter.export;

import gran.app.adapter.Adapter;
import gran.exception.GranException;

public interface ExportAdapter extends Adapter {
	public void exportImpl(String taskId, String userId) throws GranException;
}
