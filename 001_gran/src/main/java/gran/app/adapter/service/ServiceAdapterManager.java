package gran.app.adapter.service;

import gran.tools.Logger;

import java.util.Collection;
import java.util.Iterator;

/**
 * Runs every service adapter in registration order. The Daemon's thread calls it, so a failing
 * service is logged and the next one still runs.
 */
public class ServiceAdapterManager {
	private static Logger log = new Logger("gran.app.adapter.service.ServiceAdapterManager");

	private Collection adapters;

	/**
	 * The collection is kept as given; its iteration order is the run order.
	 */
	public ServiceAdapterManager(Collection adapters) {
		this.adapters = adapters;
	}

	public void process() {
		for (Iterator i = adapters.iterator(); i.hasNext();) {
			ServiceAdapter adapter = (ServiceAdapter) i.next();
			try {
				adapter.processImpl();
			} catch (Exception e) {
				log.assertVal(false, adapter.getDescription() + " failed: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
