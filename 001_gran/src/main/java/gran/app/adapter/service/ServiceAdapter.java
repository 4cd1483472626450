package gran.app.adapter.service;

import gran.app.adapter.Adapter;
import gran.exception.GranException;

/**
 * A background service the Daemon runs at each interval.
 */
public interface ServiceAdapter extends Adapter {

	/**
	 * ServiceAdapterManager logs what this throws and goes on with the next service.
	 */
	void processImpl() throws GranException;
}
