/*
 * A two-column table over the listener's shared lists. The row count is the size of
 * executeResults, and row i pairs queries entry i with results entry i. Column 0 shows the query
 * with newlines taken out through ServerManager.removeSimbol, and column 1 shows the result object
 * as it is.
 */
package gran.sman;

import javax.swing.table.AbstractTableModel;

final class QueryResultsTableModel extends AbstractTableModel {
	public final int getColumnCount() {
		return 2;
	}

	public final int getRowCount() {
		return detailsListener.thread.listener.executeResults.size();
	}

	public final String getColumnName(int column) {
		if (column == 0) {
			return SMNaming.dbCreatianFirstColumnName;
		}
		return SMNaming.dbCreatianSecondColumnName;
	}

	public final Object getValueAt(int row, int column) {
		if (column == 0) {
			return ServerManager
					.removeSimbol(
							(String) detailsListener.thread.listener.queries
									.get(row), '\n');
		}
		return detailsListener.thread.listener.executeResults.get(row);
	}

	QueryResultsTableModel(DetailsButtonListener detailsbuttonlistener) {
		detailsListener = detailsbuttonlistener;
	}

	final DetailsButtonListener detailsListener;
}
