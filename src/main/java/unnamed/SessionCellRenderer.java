package unnamed;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Media track cell renderer.
 * <p>
 * Renders: control path, codec, duration and packet counts.
 * 
 */
public final class SessionCellRenderer extends JLabel implements TableCellRenderer {

    private static final long serialVersionUID = 1_413_035_929_583_545_794L;

    /**
     * Track of the cell rendered last; the tool tip reads it, so it holds a value only after a
     * render call.
     */
    private MediaTrack row = null;

    public SessionCellRenderer(final Session session, final Localizer localizer) {
        super.setBorder(new EmptyBorder(0, 2, 0, 0));
    }

    public String getToolTipText(final MouseEvent e) {
        // JTable prepares this renderer for the cell under the mouse before asking for its tool
        // tip, so row is that cell's track.
        return HtmlFormatter.describeTrack(this.row);
    }

    /**
     * Returns the <code>Component</code> used for drawing the cell. This method is used to configure the renderer
     * appropriately before drawing.
     * 
     * This renderer never allocates a new instance, but instead configures and returns <code>this</code>.
     * 
     * @param table
     *            the <code>JTable</code> that is asking the renderer to draw
     * @param value
     *            the value of the cell to be rendered
     * @param isSelected
     *            true if the cell is to be rendered with the selection highlighted; otherwise false
     * @param hasFocus
     *            not used
     * @param row
     *            not used
     * @param column
     *            the column index of the cell being drawn
     * @return the Component used for drawing the cell
     */
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {

        // The value must be a MediaTrack; columns 0 to 3 dereference it, so a null value fails
        // there.
        this.row = (MediaTrack) value;

        // One label serves every cell, so both colours are reset on each call.
        if (isSelected) {
            super.setForeground(table.getSelectionForeground());
            super.setBackground(table.getSelectionBackground());
        } else {
            super.setForeground(table.getForeground());
            super.setBackground(table.getBackground());
        }

        // Columns other than 0 to 3 keep the text left by the previously rendered cell.
        switch (column) {
        case 0: {
            this.setText(this.row.getControlPath());
            break;
        }
        case 1: {
            this.setText(this.row.getCodec());
            break;
        }
        case 2: {
            // Shows whichever of the server and client durations is longer.
            this.setText(TimeFormat.formatHmsMillis(Math.max(this.row.serverStats.getDuration(),
                    this.row.clientStats.getDuration())));
            break;
        }
        case 3: {
            final int ss = this.row.serverStats.events.size();
            final int sl = this.row.serverStats.rtcpEvents.size();
            final int cs = this.row.clientStats.events.size();
            final int cl = this.row.clientStats.rtcpEvents.size();

            // Each side reads RTP(RTCP), as events holds both: ss=100, sl=3, cs=98, cl=1 gives
            // "97(3) / 97(1)".
            // Because + is left-associative, ss - sl is computed as a number before any string is
            // built.
            this.setText(ss - sl + "(" + sl + ")" + " / " + (cs - cl) + "(" + cl + ")");
            break;
        }
        }

        return this;
    }

    /**
     * Indicates whether the component paints every pixel within its bounds. Some components may not paint than some or
     * all of its pixels, allowing the underlying pixels to show through.
     */
    @Override
    public boolean isOpaque() {
        // Always opaque, so the background colour set for each cell is actually painted.
        return true;
    }

    /**
     * A lightweight method to validate a component. Overridden to be a no-op.
     */
    @Override
    public void validate() {
        // no-op
    }

    /**
     * Overridden to be a no-op.
     */
    @Override
    public void invalidate() {
        // no-op
    }

    /**
     * Overridden to be a no-op.
     */
    @Override
    public void revalidate() {
        // no-op
    }

    /**
     * Overridden to be a no-op.
     */
    @Override
    public void repaint(final long tm, final int x, final int y, final int width, final int height) {
        // no-op
    }

    /**
     * Overridden to be a no-op.
     */
    @Override
    public void repaint(final Rectangle r) {
        // no-op
    }

    /**
     * Overridden to be a no-op.
     */
    @Override
    public void repaint() {
        // no-op
    }

    /**
     * Fires only for "text", and for changed "font" or "foreground" values while the "html" client property is set.
     */
    @Override
    protected void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue) {

        // Strings get interned...
        if (propertyName == "text" || (propertyName == "font" || propertyName == "foreground")
                && oldValue != newValue && (this.getClientProperty("html") != null)) {
            // Since && binds tighter than ||, the change and html checks apply only to "font" and
            // "foreground", never to "text".
            super.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    /**
     * Overridden to be a no-op.
     */
    @Override
    public void firePropertyChange(final String propertyName, final byte oldValue, final byte newValue) {
        // no-op
    }

    /**
     * Overridden to be a no-op.
     */
    @Override
    public void firePropertyChange(final String propertyName, final char oldValue, final char newValue) {
        // no-op
    }

    /**
     * Overridden to be a no-op.
     */
    @Override
    public void firePropertyChange(final String propertyName, final short oldValue, final short newValue) {
        // no-op
    }

    /**
     * Overridden to be a no-op.
     */
    @Override
    public void firePropertyChange(final String propertyName, final int oldValue, final int newValue) {
        // no-op
    }

    /**
     * Overridden to be a no-op.
     */
    @Override
    public void firePropertyChange(final String propertyName, final long oldValue, final long newValue) {
        // no-op
    }

    /**
     * Overridden to be a no-op.
     */
    @Override
    public void firePropertyChange(final String propertyName, final float oldValue, final float newValue) {
        // no-op
    }

    /**
     * Overridden to be a no-op.
     */
    @Override
    public void firePropertyChange(final String propertyName, final double oldValue, final double newValue) {
        // no-op
    }

    /**
     * Overridden to be a no-op.
     */
    @Override
    public void firePropertyChange(final String propertyName, final boolean oldValue, final boolean newValue) {
        // no-op
    }

}
