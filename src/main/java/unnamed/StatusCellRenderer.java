/*
 * Renders relay table cells with one reused label. An OpenState value becomes a centered open or
 * closed icon with no text, and any other value appears as left-aligned toString text. The table
 * calls getTableCellRendererComponent for each cell and paints the returned label. Each call must
 * therefore reset the colors, alignment, icon and text left over from the previous cell. The
 * overrides below drop layout, repaint and most property-change work, because the label is only
 * stamped onto cells by the table and those notifications would cost time on every cell.
 */
package unnamed;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public final class StatusCellRenderer extends JLabel implements TableCellRenderer {
    private static final long serialVersionUID = 155118743188724401L;

    /**
     * Shown for OpenState.OPEN.
     */
    private final Icon openIcon_;

    /**
     * Shown for every OpenState other than OPEN.
     */
    private final Icon closedIcon_;


//---------------------------------------------------------------
    public StatusCellRenderer(final Icon openIcon, final Icon closedIcon) {
        super();
        // A 2-pixel left inset keeps text off the cell edge.
        setBorder(new EmptyBorder(0, 2, 0, 0));
        openIcon_ = openIcon;
        closedIcon_ = closedIcon;
    }


//---------------------------------------------------------------
    public Component getTableCellRendererComponent(final JTable table,
                                                   final Object value,
                                                   final boolean isSelected,
                                                   final boolean hasFocus,
                                                   final int row,
                                                   final int column) {
        // Colors are set on every call because the same label paints all cells; otherwise
        // selection colors would carry over to later cells.
        if (isSelected == true) {
            super.setForeground(table.getSelectionForeground());
            super.setBackground(table.getSelectionBackground());
        } else {
            super.setForeground(table.getForeground());
            super.setBackground(table.getBackground());
        }

        if (value instanceof OpenState) {
            setHorizontalAlignment(SwingConstants.CENTER);
            // Compares by identity with OPEN, so any other OpenState constant shows the closed
            // icon.
            setIcon(value == OpenState.OPEN ? openIcon_ : closedIcon_);
            // Clearing the text drops the string from the previous cell.
            setText("");
        } else {
            setHorizontalAlignment(SwingConstants.LEFT);
            setIcon((Icon)null);
            // A value that is not an OpenState must be non-null here; the icon is cleared so no
            // status icon carries over.
            setText(value.toString());
        }
        return this;
    }


    //=======================================================================
    // Overridden methods that suppress most events and revalidation
    //-----------------------------------------------------------------------
    @Override
    public boolean isOpaque() {
        // Always opaque, so the background color set above is painted under every cell.
        return true;
    }


    //-----------------------------------------------------------------------
    @Override
    public void validate() {
        // The table sizes and places the label for each cell itself, so layout requests from the
        // setters are dropped here and in invalidate and revalidate.
        return;
    }


    //-----------------------------------------------------------------------
    @Override
    public void invalidate() {
        return;
    }


    //-----------------------------------------------------------------------
    @Override
    public void revalidate() {
        return;
    }


    //-----------------------------------------------------------------------
    @Override
    public void repaint(final long tm, final int x, final int y, final int width, final int height) {
        // Repaint requests are dropped here and in the two overloads below; the table repaints its
        // cells itself.
        return;
    }


    //-----------------------------------------------------------------------
    @Override
    public void repaint(final Rectangle r) {
        return;
    }


    //-----------------------------------------------------------------------
    @Override
    public void repaint() {
        return;
    }


    //-----------------------------------------------------------------------
    @Override
    protected void firePropertyChange(final String propertyName,
                                      final Object oldValue,
                                      final Object newValue) {
        // Forwards only text changes, plus font or foreground changes when the label holds an HTML
        // view that must follow them; all other events are discarded. Names are compared with ==
        // because Swing passes string literals, which are interned, as property names.
        if (propertyName == "text" ||
            ((propertyName == "font" ||
              propertyName == "foreground") &&
             oldValue != newValue && getClientProperty(javax.swing.plaf.basic.BasicHTML.propertyKey) != null)) {
            super.firePropertyChange(propertyName, oldValue, newValue);
        }
        return;
    }


    //-----------------------------------------------------------------------
    @Override
    public void firePropertyChange(final String propertyName,
                                   final byte oldValue,
                                   final byte newValue) {
        // Every primitive-typed property event, here and in the overloads below, is discarded
        // without reaching listeners.
        return;
    }


    //-----------------------------------------------------------------------
    @Override
    public void firePropertyChange(final String propertyName,
                                   final char oldValue,
                                   final char newValue) {
        return;
    }


    //-----------------------------------------------------------------------
    @Override
    public void firePropertyChange(final String propertyName,
                                   final short oldValue,
                                   final short newValue) {
        return;
    }


    //-----------------------------------------------------------------------
    @Override
    public void firePropertyChange(final String propertyName,
                                   final int oldValue,
                                   final int newValue) {
        return;
    }


    //-----------------------------------------------------------------------
    @Override
    public void firePropertyChange(final String propertyName,
                                   final long oldValue,
                                   final long newValue) {
        return;
    }


    //-----------------------------------------------------------------------
    @Override
    public void firePropertyChange(final String propertyName,
                                   final float oldValue,
                                   final float newValue) {
        return;
    }


    //-----------------------------------------------------------------------
    @Override
    public void firePropertyChange(final String propertyName,
                                   final double oldValue,
                                   final double newValue) {
        return;
    }


    //-----------------------------------------------------------------------
    @Override
    public void firePropertyChange(final String propertyName,
                                   final boolean oldValue,
                                   final boolean newValue) {
        return;
    }
}
