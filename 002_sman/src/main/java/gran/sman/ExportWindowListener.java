/*
 * Handles closing of the export dialog. It sets the export stop flag, not the query one, hides and
 * disposes the dialog, and turns the export, upgrade and create buttons back on.
 */
package gran.sman;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExportWindowListener extends WindowAdapter {
	public final void windowClosing(WindowEvent windowevent) {
		thread.listener.serverManager.db.setStopExportExecuting(true);
		thread.listener.serverManager.createDbDialog.setVisible(false);
		thread.listener.serverManager.createDbDialog.dispose();
		thread.listener.serverManager.exportData.setEnabled(true);
		thread.listener.serverManager.upgradeDatabase.setEnabled(true);
		thread.listener.serverManager.createDatabase.setEnabled(true);
	}

	ExportWindowListener(ExportDataThread exportdatathread) {
		thread = exportdatathread;
	}

	final ExportDataThread thread;
}
