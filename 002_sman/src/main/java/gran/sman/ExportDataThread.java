/*
 * Exports data to the file named in the export field on its own thread, with a small progress
 * dialog holding a label and a Stop button. An empty or null file name does nothing. The dialog
 * goes into the same createDbDialog field the creation flow uses. Stop, ExportWindowListener and
 * the end of run each hide and dispose whichever dialog is current there, and each re-enables the
 * three main buttons.
 */
package gran.sman;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

final class ExportDataThread extends Thread {
	public final void run() {
		String fileName = listener.serverManager.exportDatabaseFile.getText();
		if (fileName != null && fileName.length() > 0) {
			listener.serverManager.exportData.setEnabled(false);
			listener.serverManager.upgradeDatabase.setEnabled(false);
			listener.serverManager.createDatabase.setEnabled(false);

			// Stop sets the export stop flag rather than the query one, then closes the dialog at
			// once without waiting for exportData to return.
			listener.stopButton = new JButton(SMNaming.dbCreationStopButton);
			listener.dialogPanel = new JPanel();
			listener.serverManager.createDbDialog = new JDialog(
					listener.serverManager, SMNaming.exportProgress, false);
			// The dialog does nothing on close itself, so closing goes through ExportWindowListener
			// and the stop flag gets set.
			listener.serverManager.createDbDialog
					.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			listener.serverManager.createDbDialog
					.addWindowListener(new ExportWindowListener(this));
			Container container = listener.serverManager.createDbDialog
					.getContentPane();
			JPanel jpanel = new JPanel();
			listener.stopButton.addActionListener(new ActionListener() {

				public final void actionPerformed(ActionEvent actionevent) {
					listener.serverManager.db
							.setStopExportExecuting(true);
					listener.serverManager.createDbDialog.setVisible(false);
					listener.serverManager.createDbDialog.dispose();
					listener.serverManager.exportData.setEnabled(true);
					listener.serverManager.upgradeDatabase.setEnabled(true);
					listener.serverManager.createDatabase.setEnabled(true);
				}
			});
			jpanel.add(Box.createRigidArea(new Dimension(10, 0)));
			jpanel.add(listener.stopButton);
			listener.stopButton.setEnabled(true);
			jpanel.add(Box.createRigidArea(new Dimension(10, 0)));

			listener.dialogPanel.setLayout(new BorderLayout());
			listener.dialogPanel.setBorder(BorderFactory.createEmptyBorder(5,
					5, 5, 5));
			JPanel jpanel1 = new JPanel();
			jpanel1.setLayout(new BorderLayout());
			// The listener's tableLabel is shown in the dialog and is also passed to exportData as
			// its first argument.
			jpanel1.add(listener.tableLabel);
			listener.dialogPanel.add(jpanel1, "Center");
			listener.dialogPanel.add(jpanel, "South");
			container.add(listener.dialogPanel);
			// A fixed 200 by 100 size is used instead of pack.
			listener.serverManager.createDbDialog.setSize(200, 100);
			listener.serverManager.createDbDialog
					.setLocationRelativeTo(listener.serverManager);
			// The dialog is non-modal, so the export below starts while it shows.
			listener.serverManager.createDbDialog.setVisible(true);

			// This clears the query stop flag, not the export stop flag; exportData clears that one
			// itself when it starts.
			listener.serverManager.db.setStopQueriesExecuting(false);
			// The whole export runs on this thread with the connection fields and the selected
			// encoding, and this call blocks the thread until it returns.
			listener.serverManager.db.exportData(listener.tableLabel, fileName,
					listener.serverManager.databaseUrl.getText(),
					listener.serverManager.jdbcDriver.getSelectedItem()
							.toString().trim(),
							listener.serverManager.databaseLogin.getText(),
					new String(listener.serverManager.databasePassword
							.getPassword()),
							(String) listener.serverManager.encodingCB
							.getSelectedItem());

			// This cleanup after the export returns repeats what Stop and the window listener do.
			listener.serverManager.createDbDialog.setVisible(false);
			listener.serverManager.createDbDialog.dispose();
			listener.serverManager.exportData.setEnabled(true);
			listener.serverManager.upgradeDatabase.setEnabled(true);
			listener.serverManager.createDatabase.setEnabled(true);
		}
	}

	ExportDataThread(ServerManager.ExportDataListener exportdatalistener) {
		listener = exportdatalistener;
	}

	final ServerManager.ExportDataListener listener;
}
