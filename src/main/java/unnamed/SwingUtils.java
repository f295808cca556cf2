/*
 * Static helpers for Swing components: applying saved width and visibility settings, copying text
 * to the system clipboard, building menu items with fixed text, and passing a table with no
 * selected row to TableUtil.scrollToLastRow. The private constructor prevents instances.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JTable;

public final class SwingUtils {
    public static void applyWidthAndVisibility(final PropertyStore<PropertyDescriptor> holder,
                                               final JComponent component,
                                               final ViewSetting sizeKey,
                                               final ViewSetting visibilityKey) {
        // Only the width comes from the settings; the height is passed as -1.
        component.setPreferredSize(new Dimension(
                holder.getInt(sizeKey),
                -1
        ));
        component.setVisible(
                holder.getBoolean(visibilityKey)
        );
    }

    public static void applyVisibility(final PropertyStore<PropertyDescriptor> holder,
                                       final JComponent component,
                                       final ViewSetting visibilityKey) {
        component.setVisible(
                holder.getBoolean(visibilityKey)
        );
    }

    public static void copyToClipboard(final JComponent owner,
                                       final String text) {
        final Clipboard clipboard = owner.getToolkit().getSystemClipboard();
        final StringSelection selection = new StringSelection(text);

        // The StringSelection serves as both the clipboard contents and the clipboard owner.
        clipboard.setContents(selection, selection);
    }

    public static JMenuItem createMenuItem(final String text,
                                           final Action action) {
        final JMenuItem jm = new JMenuItem(action);

        // Text set after construction replaces the action's own name, so callers choose the label
        // whatever action they pass.
        jm.setText(text);

        return jm;
    }

    public static void ensureTableSelection(final JTable table) {
        // A table with any selected row is left as it is.
        if (table.getSelectedRow() >= 0) {
            return;
        }

        TableUtil.scrollToLastRow(table);
    }

    private SwingUtils() {
    }
}
