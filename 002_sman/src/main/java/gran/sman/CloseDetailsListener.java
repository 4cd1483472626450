/*
 * Hides and disposes the details dialog, reached through the details button listener's thread and
 * that thread's listener.
 */
package gran.sman;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes the query results dialog.
 */
final class CloseDetailsListener implements ActionListener {
	public final void actionPerformed(ActionEvent actionevent) {
		detailsListener.thread.listener.detailsDialog.setVisible(false);
		detailsListener.thread.listener.detailsDialog.dispose();
	}

	CloseDetailsListener(DetailsButtonListener detailsbuttonlistener) {
		detailsListener = detailsbuttonlistener;
	}

	final DetailsButtonListener detailsListener;
}
