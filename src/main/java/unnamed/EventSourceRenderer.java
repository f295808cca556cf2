/*
 * Renders RTSP transaction cells as a two-line panel. One EventSourcePanel is created per renderer
 * and reused for every cell. getTableCellRendererComponent copies the table's selection or normal
 * colours onto it and calls update with the cell's transaction and column. Column 0 shows a
 * direction icon and timestamp above a duration. Column 1 shows method and URI above the response
 * status. The panel keeps the last transaction so its tooltip can describe it.
 */
package unnamed;

import com.quanoria.app.uv.researcher.rtsp.ui.res.UIResource;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public final class EventSourceRenderer implements TableCellRenderer {

    private static final long serialVersionUID = -1_743_454_126_884_674_221L;

    private final EventSourcePanel panel;

    public EventSourceRenderer(final Localizer localizer) {
        this.panel = new EventSourcePanel(localizer);
    }

    @SuppressWarnings("synthetic-access")
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int rowIndex, final int columnIndex) {
        // The value must be an RtspTransaction; any other cell value throws ClassCastException.
        final RtspTransaction src = (RtspTransaction) value;

        // The order differs on purpose, because update forces the bottom label to black. When
        // selected, setForeground runs after update and recolours the bottom line in the selection
        // colour. When unselected, update runs last, so the bottom line stays black.
        if (isSelected) {
            this.panel.update(src, columnIndex);
            this.panel.setForeground(table.getSelectionForeground());
            this.panel.setBackground(table.getSelectionBackground());
        } else {
            this.panel.setForeground(table.getForeground());
            this.panel.setBackground(table.getBackground());
            this.panel.update(src, columnIndex);
        }

        return this.panel;
    }

    /**
     * Composite panel.
     */
    final class EventSourcePanel extends JPanel {

        private static final long serialVersionUID = 8_337_147_319_930_533_515L;

        private final Icon clientIcon;
        private final Icon serverIcon;

        private JLabel topLabel = null;
        private JLabel bottomLabel = null;

        /**
         * Set by update and read by getToolTipText.
         */
        private RtspTransaction current = null;

        public EventSourcePanel(final Localizer localizer) {
            this.clientIcon = localizer.getIcon(null, UIResource.EVENT_SOURCE_CLIENT
                    .get());
            this.serverIcon = localizer.getIcon(null, UIResource.EVENT_SOURCE_SERVER
                    .get());

            // Adds 2 pixels of padding left and right. The 2x1 grid stacks topLabel over
            // bottomLabel at equal heights.
            super.setBorder(new EmptyBorder(0, 2, 0, 2));
            super.setLayout(new GridLayout(2, 1));
            super.add(this.topLabel = new JLabel());
            super.add(this.bottomLabel = new JLabel());
        }

        @Override
        public String getToolTipText(final MouseEvent e) {
            return HtmlFormatter.describeMessage(this.current);
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.awt.Component#setForeground(java.awt.Color)
         */
        @Override
        public void setForeground(final Color c) {
            super.setForeground(c);

            // The JPanel constructor can call setForeground before the labels are assigned, so
            // both are null-checked.
            if (this.topLabel != null) {
                this.topLabel.setForeground(c);
            }

            if (this.bottomLabel != null) {
                this.bottomLabel.setForeground(c);
            }
        }

        public void update(final RtspTransaction src, final int columnIndex) {
            this.current = src;
            this.bottomLabel.setForeground(Color.BLACK);

            // Any column index other than 0 or 1 matches no case, so the labels keep the text of
            // the previously rendered cell.
            switch (columnIndex) {
            case 0: // timestamp
                // Client-direction transactions get the client icon; every other direction gets
                // the server icon.
                this.topLabel.setIcon(src.getDirection() == EndpointType.CLIENT ? this.clientIcon: this.serverIcon);
                this.topLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                this.topLabel.setText(TimeFormat.formatHmsMillis(src.getTimestamp()));

                final long duration = src.getDuration();

                // The duration's sign picks the bottom text: positive is formatted as signed
                // seconds, negative shows "?", and 0 clears the label.
                if (duration > 0L) {
                    this.bottomLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                    this.bottomLabel.setText(TimeFormat.formatSignedSeconds(duration));
                } else {
                    if (duration < 0L) {
                        this.bottomLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                        this.bottomLabel.setText("?");
                    } else {
                        // Alignment is left as the previous cell set it; with null text this has
                        // no visible effect.
                        this.bottomLabel.setText(null);
                    }
                }
                break;
            case 1: // message
                // Because the panel is shared, the icon is cleared so a column-0 direction icon
                // does not carry over into message cells.
                this.topLabel.setIcon(null);
                this.topLabel.setHorizontalAlignment(SwingConstants.LEFT);
                this.topLabel.setText((src.getMethod().name) + " " + src.getUri());
                this.bottomLabel.setIcon(null);
                this.bottomLabel.setHorizontalAlignment(SwingConstants.LEFT);
                // The status is shown as its string value when a response exists, for example 200
                // reads "200", and blank otherwise.
                this.bottomLabel.setText(src.hasResponse() ? "" + src.getResponseStatus(): "");
                break;
            }
        }

    }

}
