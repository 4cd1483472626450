package gran.app.adapter.kernel.prstatus;

import java.util.Collection;

/**
 * Holds the user status adapters in registration order.
 */
public class PrstatusAdapterManager {
	private Collection adapters;

	/**
	 * The collection is kept as given and is not copied.
	 */
	public PrstatusAdapterManager(Collection adapters) {
		this.adapters = adapters;
	}
}
