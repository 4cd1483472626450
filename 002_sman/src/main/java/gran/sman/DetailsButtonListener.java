/*
 * Opens the results window after a creation or upgrade run. It disables Details so only one such
 * window opens, hands the main buttons back and disposes the progress dialog. It then builds a
 * table backed by QueryResultsTableModel over the shared queries and results, adding
 * RowSelectionListener, a read-only query text area, a summary line and a Close button wired to
 * CloseDetailsListener.
 */
package gran.sman;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

final class DetailsButtonListener implements ActionListener {
	public final void actionPerformed(ActionEvent actionevent) {
		thread.listener.detail.setEnabled(false);

		// The main buttons come back here because the progress dialog is disposed below, and its
		// Close button can no longer do it.
		thread.listener.serverManager.exportData.setEnabled(true);
		thread.listener.serverManager.upgradeDatabase.setEnabled(true);
		thread.listener.serverManager.createDatabase.setEnabled(true);

		thread.listener.detailsDialog = new JDialog(
				thread.listener.serverManager, SMNaming.queryResultWinTitle,
				false);
		thread.listener.detailsDialog.setResizable(false);
		// The model reads the thread's listener fields directly, so the table shows the lists
		// stored by CreateDbThread.
		thread.listener.table = new JTable(new QueryResultsTableModel(this));
		// Single selection, so the row listener deals with one row at a time.
		thread.listener.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		thread.listener.table.getSelectionModel().addListSelectionListener(
				new RowSelectionListener(this));
		TableColumn tablecolumn = null;
		// Column 0 holds the query and gets 500 pixels, and column 1 holds the result at 60.
		for (int i = 0; i < 2; i++) {
			tablecolumn = thread.listener.table.getColumnModel().getColumn(i);
			if (i == 0) {
				tablecolumn.setPreferredWidth(500);
			} else {
				tablecolumn.setPreferredWidth(60);
			}
		}

		// A read-only area of 5 rows by 20 columns in its own 240 by 100 scroll pane, shown below
		// the detail label.
		thread.listener.viewQuery = new JTextArea(5, 20);
		thread.listener.viewQuery.setEditable(false);
		JScrollPane jscrollpane = new JScrollPane(thread.listener.table);
		jscrollpane.setPreferredSize(new Dimension(600, 320));
		thread.listener.sp = new JScrollPane(thread.listener.viewQuery);
		thread.listener.sp.setPreferredSize(new Dimension(240, 100));

		// close db creation window
		thread.listener.serverManager.createDbDialog.setVisible(false);
		thread.listener.serverManager.createDbDialog.dispose();

		JPanel jpanel = new JPanel();
		jpanel.setLayout(new BorderLayout());
		jpanel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
		jpanel.add(thread.listener.serverManager
				.getLabel(SMNaming.queryDetailLabel), "Center");
		jpanel.add(thread.listener.sp, "South");

		JPanel jpanel1 = new JPanel();
		jpanel1.setLayout(new BorderLayout());
		jpanel1.add(jscrollpane, "North");
		jpanel1.add(jpanel, "Center");
		// Recounts the ok results the same way the thread logs them. For example, 12 results with
		// 9 equal to queryExecOk give 12 total, 9 ok and 3 failed in the summary label.
		int okCount = 0;
		for (Iterator iterator = thread.listener.executeResults.iterator(); iterator.hasNext();) {
			Object result = iterator.next();
			if (result.equals(SMNaming.queryExecOk)) {
				okCount++;
			}
		}

		String summary = SMNaming.totalExecQueriesMess
				+ thread.listener.executeResults.size()
				+ SMNaming.okExecQueriesMess
				+ okCount
				+ SMNaming.failedExecQueriesMess
				+ (thread.listener.executeResults.size() - okCount);
		JPanel jpanel2 = new JPanel();
		jpanel2.setLayout(new BorderLayout());
		jpanel2.add(thread.listener.serverManager.getLabel(summary), "North");

		JPanel jpanel3 = new JPanel();
		jpanel3.setLayout(new BorderLayout());
		thread.listener.closeDetail = new JButton(SMNaming.closeDetailsButton);
		thread.listener.closeDetail
				.addActionListener(new CloseDetailsListener(this));
		jpanel3.add(thread.listener.closeDetail, "East");
		jpanel2.add(jpanel3, "South");

		jpanel1.add(jpanel2, "South");
		jpanel1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		thread.listener.detailsDialog.getContentPane().add(jpanel1);
		thread.listener.detailsDialog.pack();
		thread.listener.detailsDialog
				.setLocationRelativeTo(thread.listener.serverManager);
		thread.listener.detailsDialog.setVisible(true);
	}

	DetailsButtonListener(CreateDbThread createdbthread) {
		thread = createdbthread;
	}

	final CreateDbThread thread;
}
