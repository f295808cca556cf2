package unnamed;

import javax.swing.JTable;

/**
 * Class TableUtil.
 */
public final class TableUtil {

	public static void scrollToLastRow(JTable table) {
		if (table == null) return;
		// A null table is ignored. Otherwise this scrolls the last row's cell, including spacing,
		// into view.
		table.scrollRectToVisible(table.getCellRect(table.getRowCount() - 1, 0, true));
	}

	/**
	 * Instantiates a new table util.
	 */
	private TableUtil() {
	}

}
