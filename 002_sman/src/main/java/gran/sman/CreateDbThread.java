/*
 * Runs database creation or upgrade on its own thread, depending on the upgrade flag, and shows a
 * progress dialog while the generated queries execute. It first checks the database state using
 * the connection fields, then builds the query list from the selected DBMS entry. It then builds a
 * non-modal dialog with Stop, Close and Details buttons. Their handlers and CreateDbWindowListener
 * share state through the listener's fields and the db stop flag. Queries, results and buttons are
 * kept on the listener so that DetailsButtonListener and the table model can read them after the
 * run.
 */
package gran.sman;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

final class CreateDbThread extends Thread {
	public final void run() {
		String dataFile = listener.serverManager.upgradeDatabaseFile.getText();
		// Creation is refused when the database is already initialized, and the upgrade below is
		// refused when it is not. Both checks connect with the same URL, driver, login and
		// password fields.
		if (!upgrade
				&& listener.serverManager.db.isDbInitialized(
						listener.serverManager.databaseUrl.getText(),
						listener.serverManager.jdbcDriver.getSelectedItem()
								.toString().trim(),
								listener.serverManager.databaseLogin.getText(),
						new String(
								listener.serverManager.databasePassword
										.getPassword()))) {
			JOptionPane.showMessageDialog(listener.serverManager,
					SMNaming.dbIsInitialized, SMNaming.toolsName,
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (upgrade
				&& !listener.serverManager.db.isDbInitialized(
						listener.serverManager.databaseUrl.getText(),
						listener.serverManager.jdbcDriver.getSelectedItem()
								.toString().trim(),
								listener.serverManager.databaseLogin.getText(),
						new String(
								listener.serverManager.databasePassword
										.getPassword()))) {
			JOptionPane.showMessageDialog(listener.serverManager,
					SMNaming.dbIsNotInitialized, SMNaming.toolsName,
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// Only an explicit No in the backup prompt ends the upgrade here.
		if (upgrade
				&& JOptionPane.showConfirmDialog(listener.serverManager,
						SMNaming.backupYourData, SMNaming.toolsName,
						JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
			return;
		}

		// Creation needs a data file that exists on disk, while upgrade does not use the file.
		// Any other case ends silently.
		if (upgrade || dataFile != null && dataFile.length() > 0
				&& new File(dataFile).exists()) {
			// The three main action buttons stay disabled until Close, the window listener or the
			// details view turns them back on.
			listener.serverManager.exportData.setEnabled(false);
			listener.serverManager.upgradeDatabase.setEnabled(false);
			listener.serverManager.createDatabase.setEnabled(false);

			listener.close = new JButton(SMNaming.dbCreationCloseButton);
			listener.detail = new JButton(SMNaming.dbCreationDetailButton);
			listener.stopDbInit = new JButton(SMNaming.dbCreationStopButton);
			listener.dialogPanel = new JPanel();
			DBMSItem dbmsitem = null;
			// Finds the DBMS entry whose name matches the combo box selection, and its sgen name
			// goes to the db call. Null is passed only when the list is empty.
			Iterator iterator = listener.serverManager.dbmsList.iterator();
			while (iterator.hasNext()) {
				dbmsitem = (DBMSItem) iterator.next();
				if (dbmsitem.getName().equals(
						listener.serverManager.selectDbComboBox
								.getSelectedItem())) {
					break;
				}
			}

			// Upgrade builds queries from the DBMS entry and the chosen language, while creation
			// builds them from the DBMS entry and the data file. The list stays on the listener
			// because the details table reads it by row.
			listener.queries = upgrade ? (ArrayList) listener.serverManager.db
					.upgradeDatabase(dbmsitem != null ? dbmsitem.getSgenName()
							: null, (String) listener.serverManager.languageCB
							.getSelectedItem())
					: (ArrayList) listener.serverManager.db.createDatabase(
							dbmsitem != null ? dbmsitem.getSgenName() : null,
							dataFile);
			// The bar runs from 0 to the number of queries, so each query can count as one step.
			JProgressBar jprogressbar = new JProgressBar();
			jprogressbar.setMinimum(0);
			jprogressbar.setMaximum(listener.queries.size());
			jprogressbar.setValue(0);
			jprogressbar.setStringPainted(true);
			listener.serverManager.createDbDialog = new JDialog(
					listener.serverManager, SMNaming.toolsName, false);
			// The dialog does nothing on close itself, so closing the window goes through
			// CreateDbWindowListener, which stops the queries.
			listener.serverManager.createDbDialog
					.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			listener.serverManager.createDbDialog
					.addWindowListener(new CreateDbWindowListener(this));
			Container container = listener.serverManager.createDbDialog
					.getContentPane();
			JPanel jpanel = new JPanel();
			listener.close.addActionListener(new ActionListener() {

				public final void actionPerformed(ActionEvent actionevent) {
					listener.serverManager.exportData.setEnabled(true);
					listener.serverManager.upgradeDatabase.setEnabled(true);
					listener.serverManager.createDatabase.setEnabled(true);
					listener.serverManager.createDbDialog.setVisible(false);
					listener.serverManager.createDbDialog.dispose();
				}

			});
			// Stop only sets the db stop flag and swaps which buttons are enabled; this thread is
			// not interrupted.
			listener.stopDbInit.addActionListener(new ActionListener() {

				public final void actionPerformed(ActionEvent actionevent) {
					listener.serverManager.db
							.setStopQueriesExecuting(true);
					listener.close.setEnabled(true);
					listener.detail.setEnabled(true);
					listener.stopDbInit.setEnabled(false);
				}

			});
			listener.detail.addActionListener(new DetailsButtonListener(this));
			// The buttons sit left to right as Stop, Close and Details with 10 pixel gaps, and
			// only Stop starts enabled.
			jpanel.add(Box.createRigidArea(new Dimension(10, 0)));
			jpanel.add(listener.stopDbInit);
			listener.stopDbInit.setEnabled(true);
			jpanel.add(Box.createRigidArea(new Dimension(10, 0)));
			jpanel.add(listener.close);
			listener.close.setEnabled(false);
			jpanel.add(Box.createRigidArea(new Dimension(10, 0)));
			jpanel.add(listener.detail);
			listener.detail.setEnabled(false);
			listener.dialogPanel.setLayout(new BorderLayout());
			listener.dialogPanel.setBorder(BorderFactory.createEmptyBorder(5,
					5, 5, 5));
			listener.dialogPanel.add(jprogressbar, "North");
			listener.dialogPanel.add(jpanel, "Center");
			container.add(listener.dialogPanel);
			listener.serverManager.createDbDialog.pack();
			listener.serverManager.createDbDialog
					.setLocationRelativeTo(listener.serverManager);
			// The stop flag is cleared before the dialog shows, because an earlier Stop or window
			// close may have left it set; a Stop in the new dialog then counts.
			listener.serverManager.db.setStopQueriesExecuting(false);
			// The dialog is non-modal, so setVisible returns at once and the execution below runs
			// while it shows.
			listener.serverManager.createDbDialog.setVisible(true);

			// The whole batch runs on this thread with the encoding and connection fields. The
			// returned list is read back by index alongside queries.
			listener.executeResults = (ArrayList) listener.serverManager.db
					.executeQueryCollection(listener.queries, jprogressbar,
							(String) listener.serverManager.encodingCB
									.getSelectedItem(),
							listener.serverManager.databaseUrl.getText(),
							listener.serverManager.jdbcDriver.getSelectedItem()
									.toString().trim(),
									listener.serverManager.databaseLogin.getText(),
							new String(
									listener.serverManager.databasePassword
											.getPassword()));

			// Counts the results equal to queryExecOk. For example, 10 results with 7 ok log a
			// total of 10, 7 ok and 3 failed.
			int okCount = 0;
			for (Iterator results = listener.executeResults.iterator(); results
					.hasNext();) {
				Object result = results.next();
				if (result.equals(SMNaming.queryExecOk)) {
					okCount++;
				}
			}
			ServerManager.log.println(SMNaming.totalExecQueriesMess
					+ listener.executeResults.size()
					+ SMNaming.okExecQueriesMess
					+ okCount
					+ SMNaming.failedExecQueriesMess
					+ (listener.executeResults.size() - okCount));

			// Once the run ends, whether by completion or Stop, only Close and Details remain
			// usable.
			listener.stopDbInit.setEnabled(false);
			listener.close.setEnabled(true);
			listener.detail.setEnabled(true);
		}
	}

	CreateDbThread(ServerManager.CreateDBListener listener,
			boolean upgrade) {
		this.listener = listener;
		this.upgrade = upgrade;
	}

	final ServerManager.CreateDBListener listener;
	final boolean upgrade;
}
