/*
 * Builds a panel where the user ticks network devices for packet capture and edits a capture
 * filter expression. The constructor drops devices whose address is blank and copies the initial
 * selection into a set. It then lays out a header, a checkbox table and a filter row. The table
 * model reads and writes that shared set directly, so ticking a row changes getSelectedDevices at
 * once. getFilter reads a text field that the constructor creates while building the filter row.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;

public final class DeviceSelectionPanel extends JPanel {
    private static final long serialVersionUID = 8237193238940566254L;

    /**
     * Devices shown as table rows, in the order given; a row index maps straight into this array.
     */
    private final NetworkDevice2[] devices_;

    private final String defaultFilter_;

    /**
     * Membership depends on NetworkDevice2 equality. The set may hold devices absent from the
     * table, such as initially selected ones that filterDevices dropped, and getSelectedDevices
     * still returns them.
     */
    private Set<NetworkDevice2> selectedDevices_ = null;

    private JTextField filterField_;


//---------------------------------------------------------------
    public DeviceSelectionPanel(final NetworkDevice2[] allDevices,
                                final NetworkDevice2[] selectedDevices,
                                final String filterExpression,
                                final String filterValueOnDefault) {
        super(new BorderLayout());
        this.devices_ = filterDevices(allDevices);
        this.selectedDevices_ = new HashSet<>();
        this.defaultFilter_ = filterValueOnDefault;

        // Duplicates in the initial selection collapse into one set entry.
        Collections.addAll(selectedDevices_, selectedDevices);
        add(createHeader(), BorderLayout.NORTH);
        add(createTablePanel(), BorderLayout.CENTER);
        // Clicking the Filter label hands the browser launch for the filter syntax page to
        // BackgroundRunner instead of opening it inline on the event thread.
        add(createFilterPanel(filterExpression, new HyperlinkCallback() {
            public void hyperlinkActivated(final String url) {
                BackgroundRunner.runInBackground(new Runnable() {
                    public void run() {
                        BrowserLauncher.openUrl("http://www.winpcap.org/docs/docs_40_2/html/group__language.html", null);
                    }
                });
            }
        }), BorderLayout.SOUTH);
    }


//---------------------------------------------------------------
    public NetworkDevice2[] getSelectedDevices() {
        // Returns a new array in set iteration order, which need not match the table's row order.
        return selectedDevices_.toArray(new NetworkDevice2[0]);
    }


//---------------------------------------------------------------
    public String getFilter() {
        // Trims surrounding whitespace, so a field of only blanks gives an empty string.
        return filterField_.getText().trim();
    }


//===============================================================
// PRIVATE
//---------------------------------------------------------------
    /**
     * Drops devices without an address.
     */
    private NetworkDevice2[] filterDevices(final NetworkDevice2[] src) {
        final List l = new ArrayList(src.length);
        for (int i = 0; i < src.length; i++) {
            final NetworkDevice2 n = src[i];
            // Addresses must be non-null; an address of only whitespace counts as missing.
            if (n.address.trim().length() != 0) {
                l.add(n);
            }
        }
        // When nothing is dropped, the caller's own array is kept rather than a copy. For example,
        // 3 devices with one blank address give a new 2-element array.
        return (l.size() == src.length ? src : (NetworkDevice2[])l.toArray(new NetworkDevice2[l.size()]));
    }


//---------------------------------------------------------------
    private HeaderPanel createHeader() {
        final HeaderPanel p = new HeaderPanel();
        p.setTitle("Manage TCP/IP Packet Analyzer");
        p.setDescription("Select and configure network devices");
        return p;
    }


//---------------------------------------------------------------
    private JPanel createTablePanel() {
        final JPanel p = new JPanel(new BorderLayout());
        final JScrollPane t = new JScrollPane(createDeviceTable(),
                                              JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                              JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // Fixes the visible table area at 480 by 160. A vertical scrollbar appears when the rows
        // overflow it, and horizontal scrolling is off, so the columns must fit the width.
        t.setPreferredSize(new Dimension(480, 160));
        p.add(t, BorderLayout.CENTER);
        p.setBorder(new EmptyBorder(16, 16, 8, 16));
        return p;
    }


//---------------------------------------------------------------
    private JPanel createFilterPanel(final String filterExpression,
                                     final HyperlinkCallback callback) {
        final HyperlinkLabel l = new HyperlinkLabel("Filter   ");
        l.setListener(callback);
        l.setToolTipText("<html>Filtering expression syntax is available at <br>http://www.winpcap.org/docs/docs_40_2/html/group__language.html</html>");

        final JPanel p = new JPanel(new BorderLayout());
        p.setBorder(new EmptyBorder(0, 16, 48, 16));
        p.add(l, BorderLayout.WEST);
        filterField_ = new JTextField(filterExpression);
        p.add(filterField_, BorderLayout.CENTER);
        // The Default button replaces the field text with the default filter given to the
        // constructor; it leaves the device selection alone.
        p.add(ComponentFactory.createButton(new AbstractAction("Default") {
                private static final long serialVersionUID = -8498147007556920239L;

                public void actionPerformed(final ActionEvent e) {
                    filterField_.setText(defaultFilter_);
                    return;
                }
            }), BorderLayout.EAST);
        return p;
    }


//---------------------------------------------------------------
    private JTable createDeviceTable() {
        final DefaultTableColumnModel cm = new DefaultTableColumnModel();
        // Model index 0 is the checkbox, 1 the address and 2 the name, matching
        // DeviceTableModel.getValueAt.
        cm.addColumn(ComponentFactory.createColumn(0, 72, false, "Select"));
        cm.addColumn(ComponentFactory.createColumn(1, 150, true, "IP"));
        cm.addColumn(ComponentFactory.createColumn(2, 320, true, "Name"));
        final JTable t = new JTable(new DeviceTableModel(), cm);
        t.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        t.getTableHeader().setReorderingAllowed(false);
        t.getTableHeader().setResizingAllowed(false);
        t.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        t.setFocusable(false);
        t.setRowHeight(24);
        // Selection colors equal the normal ones, so clicking a row shows no highlight; only the
        // checkbox marks a chosen device.
        t.setSelectionBackground(t.getBackground());
        t.setSelectionForeground(t.getForeground());
        return t;
    }


//---------------------------------------------------------------
    /**
     * Table model: selection checkbox, address and name of each device.
     */
    final class DeviceTableModel extends AbstractTableModel {
        private static final long serialVersionUID = -3763980436162716206L;

    //-----------------------------------------------------------
        public DeviceTableModel() {
        }


    //-----------------------------------------------------------
        public int getColumnCount() {
            return 3;
        }


    //-----------------------------------------------------------
        public int getRowCount() {
            // The row count follows the filtered array, which is fixed at construction.
            return devices_.length;
        }


    //-----------------------------------------------------------
        public Object getValueAt(final int rowIndex, final int columnIndex) {
            switch (columnIndex) {
            case 0: {
                // Answers from the shared selection set. The boxed Boolean matches getColumnClass,
                // so JTable draws a checkbox.
                return selectedDevices_.contains(devices_[rowIndex]);
            }
            case 1: {
                return devices_[rowIndex].address;
            }
            default: {
                // Any column index other than 0 or 1 returns the name.
                return devices_[rowIndex].name;
            } }
        }


    //-----------------------------------------------------------
        @Override
        public Class<?> getColumnClass(final int columnIndex) {
            // Declaring Boolean for column 0 makes JTable use its checkbox renderer and editor.
            return (columnIndex == 0 ? Boolean.class : String.class);
        }


    //-----------------------------------------------------------
        @Override
        public boolean isCellEditable(final int rowIndex, final int columnIndex) {
            // Only the checkbox can be edited; the address and name stay read-only.
            return (columnIndex == 0);
        }


    //-----------------------------------------------------------
        @Override
        public void setValueAt(final Object aValue,
                               final int rowIndex,
                               final int columnIndex) {
            switch (columnIndex) {
            case 0: {
                // The checkbox editor delivers a Boolean, and any other value leaves the set
                // unchanged. Adding an already selected device, or removing an unselected one, has
                // no effect.
                if (Boolean.TRUE.equals(aValue) == true) {
                    selectedDevices_.add(devices_[rowIndex]);
                } else if (Boolean.FALSE.equals(aValue) == true) {
                    selectedDevices_.remove(devices_[rowIndex]);
                }
                return;
            }
            default:
                return;
            }
        }
    }
}
