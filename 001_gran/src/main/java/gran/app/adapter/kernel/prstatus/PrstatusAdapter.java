package gran.app.adapter.kernel.prstatus;

import gran.app.adapter.kernel.KernelAdapter;

/**
 * User status Kernel Adapter
 */
public interface PrstatusAdapter extends KernelAdapter {
}
