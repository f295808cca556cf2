/*
 * Shows the JVM system properties in a scrollable two-column table of names and values that cannot
 * be edited. The names are read once at construction and sorted. The table model looks up each
 * value from System.getProperty whenever a cell is requested. Changed values therefore show up,
 * but properties added or removed later do not.
 */
package unnamed;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;

/*
 * Shows the system properties in a table
 */
public final class SystemPropertiesPanel extends JPanel {

	private static final long serialVersionUID = 2911869528152601322L;

	// ==================================================================================================================
	// ================================ COMPONENTS, PROPERTIES AND OTHERS ===============================================
	// ==================================================================================================================

	private List<Object> properties = null;

	// ==================================================================================================================
	// ===================================== CONSTRUCTOR, INITIALIZATION ================================================
	// ==================================================================================================================

	/*
	 * Constructs the structure
	 */
	public SystemPropertiesPanel() {
		super(new BorderLayout());

		// The TreeSet sorts the keys in natural order and needs them to be mutually comparable.
		// Copying them into a list gives the model indexed access by row.
		this.properties = new ArrayList<Object>(new TreeSet<Object>(System.getProperties().keySet()));

		add(new JScrollPane(createTable(), 20, 31), BorderLayout.CENTER);
	}

	private JTable createTable() {
		DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
		columnModel.addColumn(ComponentFactory.createColumn(0, 160, true, "Property"));
		columnModel.addColumn(ComponentFactory.createColumn(1, 160, true, "Value"));

		JTable table = new JTable(new PropertyTableModel(), columnModel);
		// When the table is resized, only the last column takes up the change in width.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		table.setFocusable(false);
		// Only one row can be selected at a time.
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return table;
	}

	// ==================================================================================================================
	// ========================================== PRIVATE CLASSES =======================================================
	// ==================================================================================================================

	final class PropertyTableModel extends AbstractTableModel {

		private static final long serialVersionUID = -8792193193450680734L;

		public PropertyTableModel() {
			super();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public int getRowCount() {
			// The row count never changes after construction, because the key list is never
			// rebuilt.
			return properties.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			switch (columnIndex) {
			case 0:
				// Column 0 shows the property name.
				return properties.get(rowIndex);
			case 1:
				// Fetches the current value on every call, and the cast requires each key to be a
				// String.
				return System.getProperty((String) properties.get(rowIndex));
			// Any other column index falls back to the property name.
			default: // never happens
				return properties.get(rowIndex);
			}
		}
	}
}
