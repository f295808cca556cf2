package unnamed;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Builds menu items, buttons, labels, table columns and grid-bag constraints. Text and tool tip
 * are set after the action, so they replace what the action carries; a null tool tip or icon
 * leaves none.
 */
public final class ComponentFactory {

	public static JMenuItem createMenuItem(final Action action, final String text) {
		final JMenuItem item = new JMenuItem(action);
		item.setText(text);
		return item;
	}

	public static JCheckBoxMenuItem createCheckBoxMenuItem(final Action action, final String text,
			final boolean selected) {
		final JCheckBoxMenuItem item = new JCheckBoxMenuItem(action);
		item.setText(text);
		item.setSelected(selected);
		return item;
	}

	/**
	 * A tool bar button: icon and text, with the tool tip.
	 */
	public static JButton createButton(final Action action, final Icon icon, final String text,
			final String toolTip) {
		final JButton button = createButton(action, text, toolTip);
		button.setIcon(icon);
		return button;
	}

	public static JButton createButton(final Action action, final String text, final String toolTip) {
		final JButton button = new JButton(action);
		button.setText(text);
		button.setToolTipText(toolTip);
		return button;
	}

	/**
	 * Text and tool tip come from the action; a null action may be set later.
	 */
	public static JButton createButton(final Action action) {
		return new JButton(action);
	}

	public static JButton createNamedButton(final Action action, final String text, final String toolTip) {
		return createButton(action, text, toolTip);
	}

	public static TableColumn createColumn(final int modelIndex, final int width, final boolean resizable,
			final String header) {
		return createColumn(modelIndex, width, resizable, header, null, null);
	}

	/**
	 * A column that is not resizable keeps its width; a null renderer or editor leaves the
	 * table's default for the column class.
	 */
	public static TableColumn createColumn(final int modelIndex, final int width, final boolean resizable,
			final String header, final TableCellRenderer renderer, final TableCellEditor editor) {
		final TableColumn column = new TableColumn(modelIndex, width, renderer, editor);
		column.setHeaderValue(header);
		column.setResizable(resizable);
		if (!resizable) {
			column.setMinWidth(width);
			column.setMaxWidth(width);
		}
		return column;
	}

	public static JLabel createLabel(final String text) {
		return new JLabel(text);
	}

	/**
	 * The caption of a form field, right-aligned against the field.
	 */
	public static JLabel createFieldLabel(final String text) {
		return new JLabel(text, SwingConstants.RIGHT);
	}

	/**
	 * A label that shows a value set later.
	 */
	public static JLabel createValueLabel(final String text) {
		return new JLabel(text, SwingConstants.LEFT);
	}

	/**
	 * A cell that fills its width.
	 */
	public static GridBagConstraints createConstraints(final int gridx, final int gridy, final int gridwidth,
			final int gridheight) {
		return createSpanConstraints(gridx, gridy, gridwidth, gridheight, GridBagConstraints.HORIZONTAL);
	}

	public static GridBagConstraints gridConstraints(final int gridx, final int gridy, final int gridwidth,
			final int gridheight) {
		return createConstraints(gridx, gridy, gridwidth, gridheight);
	}

	/**
	 * A cell with the given GridBagConstraints fill.
	 */
	public static GridBagConstraints createSpanConstraints(final int gridx, final int gridy, final int gridwidth,
			final int gridheight, final int fill) {
		return new GridBagConstraints(gridx, gridy, gridwidth, gridheight, 0, 0, GridBagConstraints.CENTER,
				fill, new Insets(2, 2, 2, 2), 0, 0);
	}

	public static GridBagConstraints gridConstraints(final int gridx, final int gridy, final int gridwidth,
			final int gridheight, final int fill) {
		return createSpanConstraints(gridx, gridy, gridwidth, gridheight, fill);
	}

	private ComponentFactory() {
		// no instances
	}
}
