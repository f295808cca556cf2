package unnamed;

import com.quanoria.app.uv.researcher.rtsp.ui.res.UIResource;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Packet cell renderer.
 * <p>
 * Renders: timestamp, end-point icon and packet classes.
 * 
 */
public final class PacketCellRenderer extends JLabel implements TableCellRenderer {

    private static final long serialVersionUID = 1_413_035_929_583_545_796L;

    private final Icon clientIcon;
    private final Icon serverIcon;

    /**
     * Event of the cell rendered last; the tool tip reads it.
     */
    private SessionEvent packet = null;

    public PacketCellRenderer(final Localizer localizer) {
        super.setBorder(new EmptyBorder(0, 2, 0, 0));
        
        this.clientIcon = localizer.getIcon(null, UIResource.EVENT_SOURCE_CLIENT
                .get());
        this.serverIcon = localizer.getIcon(null, UIResource.EVENT_SOURCE_SERVER
                .get());
    }

    public String getToolTipText(final MouseEvent e) {
        // JTable prepares the renderer for the hovered cell before asking for the tool tip, so
        // packet matches that cell.
        return HtmlFormatter.describeEvent(this.packet);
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
    public Component getTableCellRendererComponent(final JTable table, final Object value,
            final boolean isSelected, final boolean hasFocus, final int row, final int column) {

        // The value must be a SessionEvent; both rendered columns dereference it.
        this.packet = (SessionEvent) value;

        // One label serves every cell, so both colours are reset on each call.
        if (isSelected) {
            super.setForeground(table.getSelectionForeground());
            super.setBackground(table.getSelectionBackground());
        } else {
            super.setForeground(table.getForeground());
            super.setBackground(table.getBackground());
        }

        // Columns other than 0 and 1 keep the icon and text left by the previous cell.
        switch (column) {
        case 0: {
            // Client events get the client icon; every other endpoint gets the server icon.
            this
                    .setIcon(this.packet.endpoint == EndpointType.CLIENT ? this.clientIcon
                            : this.serverIcon);
            this.setText(TimeFormat.formatHmsMillis(this.packet.bytes));
            break;
        }
        case 1: {
            // Clears the icon that column 0 may have left on the shared label.
            this.setIcon(null);
            // Event types other than RTCP and RTP packets keep the previous cell's text. Each
            // payload cast must match its type, or it fails with a ClassCastException.
            switch (this.packet.type) {
            case RTCP_PACKET:
                // Builds "RTCP" followed by the simple class name of each contained packet,
                // separated by spaces.
                final StringBuilder sb = new StringBuilder(1024);
                sb.append("RTCP");

                for (final SourcedPacket p : ((RtcpTrackPackets) this.packet.payload).packets) {
                    sb.append(" ").append(p.getClass().getSimpleName());
                }

                this.setText(sb.toString());
                break;
            case RTP_PACKET:
                // only seq and timestamp if rtp
                final RtpPacket p = ((RtpTrackPacket) this.packet.payload).packet;
                // Gives text such as "RTP seq=17 t=90000", where "RTP" is the event type's
                // abbreviation.
                this.setText(this.packet.type.getAbbreviation() + " seq=" + p.getSequenceNumber() + " t="
                        + p.getTimestamp());
                break;
            }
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
