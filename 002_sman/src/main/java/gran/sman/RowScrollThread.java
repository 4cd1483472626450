/*
 * Delays the work for a selected row. It checks five times over about 80 ms that the listener's
 * currentSel still equals its row and quits on any change. Only then does it scroll the query area
 * to its top-left corner and repaint it.
 */
package gran.sman;

import java.awt.Rectangle;

final class RowScrollThread extends Thread {
	public final void run() {
		try {
			if (selectedRow != selectionListener.detailsListener.thread.listener.currentSel) {
				return;
			}
			for (int i = 0; i < 4; i++) {
				Thread.sleep(20L);
				if (selectedRow != selectionListener.detailsListener.thread.listener.currentSel) {
					return;
				}
			}

			selectionListener.detailsListener.thread.listener.viewQuery
					.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
			selectionListener.detailsListener.thread.listener.viewQuery
					.repaint();
		} catch (Exception ex) {
			if (ServerManager.isDebug()) {
				ex.printStackTrace();
			}
		}
	}

	RowScrollThread(RowSelectionListener rowselectionlistener, int row) {
		selectionListener = rowselectionlistener;
		selectedRow = row;
	}

	final int selectedRow;
	final RowSelectionListener selectionListener;
}
