/*
 * Handles closing of the creation dialog. It sets the db query stop flag, hides and disposes the
 * dialog, and re-enables export, upgrade and create, all reached through the thread's listener.
 */
package gran.sman;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class CreateDbWindowListener extends WindowAdapter {
	public final void windowClosing(WindowEvent windowevent) {
		thread.listener.serverManager.db.setStopQueriesExecuting(true);
		thread.listener.serverManager.createDbDialog.setVisible(false);
		thread.listener.serverManager.createDbDialog.dispose();
		thread.listener.serverManager.exportData.setEnabled(true);
		thread.listener.serverManager.upgradeDatabase.setEnabled(true);
		thread.listener.serverManager.createDatabase.setEnabled(true);
	}

	CreateDbWindowListener(CreateDbThread thread) {
		this.thread = thread;
	}

	final CreateDbThread thread;
}
