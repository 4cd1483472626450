package gran.sman;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows the full text of the query selected in the results table, then scrolls the viewer to its
 * start.
 */
final class RowSelectionListener implements ListSelectionListener {
	public final void valueChanged(ListSelectionEvent event) {
		int row = detailsListener.thread.listener.table.getSelectedRow();
		// Skips the interim events while the selection is still moving, and -1 (nothing selected),
		// which would index queries out of range.
		if (event.getValueIsAdjusting() || row == -1) {
			return;
		}
		// The table row is used directly as the index into queries, so the two must keep the same
		// order.
		detailsListener.thread.listener.currentSel = row;
		detailsListener.thread.listener.viewQuery
				.setText((String) detailsListener.thread.listener.queries.get(row));
		new RowScrollThread(this, row).start();
	}

	RowSelectionListener(DetailsButtonListener detailsbuttonlistener) {
		detailsListener = detailsbuttonlistener;
	}

	final DetailsButtonListener detailsListener;
}
