/*
 * Marker type that groups kernel adapters and adds no methods to Adapter.
 */
package gran.app.adapter.kernel;

import gran.app.adapter.Adapter;

public interface KernelAdapter extends Adapter {
}
