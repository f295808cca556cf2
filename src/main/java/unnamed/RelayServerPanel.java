/*
 * Builds a panel for editing TCP relays, each forwarding a local port to a remote address. The
 * relays live in one array, kept sorted by RelayAddressComparator, which the table model reads by
 * row index. Add and delete replace that array and then call refresh so the table redraws. Each
 * keystroke in the two text fields runs readRelayFromFields, whose result enables or disables the
 * add action. Selecting a row copies that relay into the fields and enables delete. The
 * constructor builds the fields in createControlPanel before wiring their Enter actions.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;

public final class RelayServerPanel extends JPanel {
    private static final long serialVersionUID = 5274614521232855147L;

    /**
     * Starting and reset text of the remote field. Its port part is not a number, so add stays
     * disabled while it shows.
     */
    private static final String ADDRESS_HINT = "ip.ip.ip.ip:port";

    /**
     * Starting and reset text of the local field. Having no colon, it reads as localhost with the
     * port "port", which fails to parse, so add stays disabled.
     */
    private static final String PORT_HINT = "port";

    /**
     * Supplies each relay's open state for the status column; it may be null, in which case every
     * relay shows CLOSED.
     */
    private final RelayDescriptor statusSource_;

    /**
     * The current relays, in sorted order. The array is replaced as a whole on add or delete, so
     * the table's row indexes always match it after refresh.
     */
    private RelayPair[] relays_ = null;

    private JTable relayTable_ = null;

    private RelayTableModel relayModel_ = null;

    private JTextField localField_ = null;

    private JTextField remoteField_ = null;

    private Action addAction_ = new AbstractAction() {
        private static final long serialVersionUID = 4682568520570360618L;

        {
            // Starts disabled; RelayFieldListener enables it once both fields parse as a resolved
            // relay.
            setEnabled(false);
        }

        public void actionPerformed(final ActionEvent e) {
            final RelayPair p = readRelayFromFields();
            if (p != null) {
                // Duplicate detection relies on RelayPair equality through ArrayUtils.contains.
                if (ArrayUtils.contains(relays_, p) == false) {
                    // ArrayUtils.append gets a target one element longer than the current list.
                    // The result is sorted so the new relay takes its row in address order.
                    relays_ = sortRelays(ArrayUtils.append(new RelayPair[relays_.length + 1], relays_, p));
                    // Resetting the fields fires RelayFieldListener, which disables add again
                    // because the hints do not parse.
                    localField_.setText(PORT_HINT);
                    remoteField_.setText(ADDRESS_HINT);
                    relayModel_.refresh();
                } else {
                    JOptionPane.showMessageDialog(RelayServerPanel.this.getParent(), "Relay [" + p.local + "] exists!", "Warning", JOptionPane.WARNING_MESSAGE);
                }
            }
            return;
        }
    };

    private Action deleteAction_ = new AbstractAction() {
        private static final long serialVersionUID = 6003578803988083941L;

        {
            // Starts disabled; RelaySelectionListener enables it while a row is selected.
            setEnabled(false);
        }

        public void actionPerformed(final ActionEvent e) {
            // Table rows equal array indexes, since the table has no sorting or filtering of its
            // own. Removal keeps the remaining order, so no re-sort is needed.
            final int i = relayTable_.getSelectedRow();
            if (i >= 0) {
                relays_ = ArrayUtils.removeAt(new RelayPair[relays_.length - 1], relays_, i);
                relayModel_.refresh();
            }
            return;
        }
    };


//---------------------------------------------------------------
    public RelayServerPanel(final RelayDescriptor status,
                            final RelayPair[] relays,
                            final StatusCellRenderer statusRenderer) {
        super(new BorderLayout());
        statusSource_ = status;
        // Sorts the caller's array in place and keeps it, so the caller sees the new order.
        // getRelays returns that same array until an add or delete replaces it.
        relays_ = sortRelays(relays);

        add(createHeader(), BorderLayout.NORTH);
        add(createTablePanel(statusRenderer), BorderLayout.CENTER);
        add(createControlPanel(), BorderLayout.SOUTH);
        // Pressing Enter in the local field moves focus to the remote field.
        localField_.setAction(new AbstractAction() {
            private static final long serialVersionUID = 5976977793414400427L;

            public void actionPerformed(final ActionEvent e) {
                remoteField_.requestFocus();
                return;
            }
        });
        remoteField_.setAction(new AbstractAction() {
            private static final long serialVersionUID = -5280998594144695182L;

            public void actionPerformed(final ActionEvent e) {
                // Pressing Enter in the remote field calls the add action even while it is
                // disabled; readRelayFromFields then returns null for unparsable text, so nothing
                // is added.
                addAction_.actionPerformed(e);
                return;
            }
        });
    }


//---------------------------------------------------------------
    public final RelayPair[] getRelays() {
        // Returns the live array, not a copy.
        return relays_;
    }


//===============================================================
// PRIVATE
//---------------------------------------------------------------
    /**
     * Returns the relay typed in the fields, or null if they don't parse.
     */
    private RelayPair readRelayFromFields() {
        final String l = localField_.getText().trim();
        final String r = remoteField_.getText().trim();
        try {
            final String[] a = parseAddress(l);
            final String[] b = parseAddress(r);
            final RelayPair p = new RelayPair(a[0], Integer.parseInt(a[1]),
                                 b[0], Integer.parseInt(b[1]));
            // A host name that does not resolve has no address to show or save.
            return (p.local.isUnresolved() || p.remote.isUnresolved()) ? null : p;
        } catch (final Exception e) {
            return null;
        }
    }


//---------------------------------------------------------------
    private String[] parseAddress(final String address) {
        final int i = address.indexOf(':');
        if (i < 0) {
            try {
                // Text without a colon is taken as a port on localhost, so "8554" becomes
                // localhost:8554.
                return new String[] {"localhost", address};
            } catch (final Exception e) {
                return new String[] {address, "1935"};
            }
        } else {
            // Only the first two parts are used. "host:" splits to a single element, and reading
            // the port then fails in readRelayFromFields, which returns null.
            return address.split(":");
        }
    }


//---------------------------------------------------------------
    private RelayPair[] sortRelays(final RelayPair[] r) {
        // Sorts in place and returns the same array.
        Arrays.sort(r, new RelayAddressComparator());
        return r;
    }


//---------------------------------------------------------------
    private HeaderPanel createHeader() {
        final HeaderPanel p = new HeaderPanel();
        p.setTitle("Manage TCP/IP Relay Server");
        p.setDescription("Relay Server accepts 'Local' port connections and forwards them to the respective 'Remote' address");
        return p;
    }


//---------------------------------------------------------------
    private JPanel createTablePanel(final StatusCellRenderer r) {
        final JPanel p = new JPanel(new BorderLayout());
        // Stores the table in relayTable_ as a side effect; the delete action and the selection
        // listener read it.
        final JScrollPane t = new JScrollPane(relayTable_ = createTable(r),
                                              JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                              JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        t.setPreferredSize(new Dimension(480, 160));
        p.add(t, BorderLayout.CENTER);
        p.setBorder(new EmptyBorder(16, 16, 8, 16));
        return p;
    }


//---------------------------------------------------------------
    private JTable createTable(final StatusCellRenderer statusRenderer) {
        final DefaultTableColumnModel cm = new DefaultTableColumnModel();
        // One shared StatusCellRenderer draws all three columns. Address strings appear as
        // left-aligned text, and the status column's OpenState appears as a centered icon.
        cm.addColumn(ComponentFactory.createColumn(0, 320, true, "Local", statusRenderer, null));
        cm.addColumn(ComponentFactory.createColumn(1, 320, true, "Remote", statusRenderer, null));
        cm.addColumn(ComponentFactory.createColumn(2, 80, false, "Status", statusRenderer, null));
        // Sets relayModel_ here; add and delete depend on it to refresh the table.
        final JTable t = new JTable(relayModel_ = new RelayTableModel(), cm);
        t.getSelectionModel().addListSelectionListener(new RelaySelectionListener());
        t.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        t.getTableHeader().setReorderingAllowed(false);
        t.getTableHeader().setResizingAllowed(false);
        t.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        t.setFocusable(false);
        t.setRowHeight(24);
        return t;
    }


//---------------------------------------------------------------
    private JPanel createControlPanel() {
        final JPanel p = new JPanel(new GridLayout(1, 2));
        p.setBorder(new EmptyBorder(8, 0, 8, 0));
        final JPanel n = new JPanel(new BorderLayout());
        final JPanel m = new JPanel(new BorderLayout());
        n.add(ComponentFactory.createLabel("Local: "), BorderLayout.WEST);
        // Assigns both field references, which the constructor needs when it sets their Enter
        // actions afterwards.
        n.add(localField_ = createLocalField(), BorderLayout.CENTER);
        m.add(ComponentFactory.createLabel("   Remote: "), BorderLayout.WEST);
        m.add(remoteField_ = createRemoteField(), BorderLayout.CENTER);
        p.add(n);
        p.add(m);

        final JPanel r = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        r.add(ComponentFactory.createButton(addAction_, " Add ", "Add a new relay"));
        r.add(ComponentFactory.createButton(deleteAction_, "Delete", "Delete selected relay"));

        final JPanel q = new JPanel(new GridLayout(2, 1));
        q.setBorder(new EmptyBorder(0, 16, 48, 16));
        q.add(p);
        q.add(r);
        return q;
    }


//---------------------------------------------------------------
    private JTextField createLocalField() {
        // Each field gets its own listener instance, and all instances work on the panel's shared
        // state through the outer class.
        final JTextField t = new JTextField(PORT_HINT, 12);
        t.getDocument().addDocumentListener(new RelayFieldListener());
        return t;
    }


//---------------------------------------------------------------
    private JTextField createRemoteField() {
        final JTextField t = new JTextField(ADDRESS_HINT, 12);
        t.getDocument().addDocumentListener(new RelayFieldListener());
        return t;
    }


//---------------------------------------------------------------
    /**
     * Enables the add action while the fields hold a valid relay.
     */
    final class RelayFieldListener implements DocumentListener {
        public RelayFieldListener() {
        }


        public void changedUpdate(final DocumentEvent e) {
            updateAddState();
            return;
        }


        public void insertUpdate(final DocumentEvent e) {
            updateAddState();
            return;
        }


        public void removeUpdate(final DocumentEvent e) {
            updateAddState();
            return;
        }


        /**
         * Runs on every change to either field, including setText calls made by the panel itself,
         * so the add state always tracks what the fields show.
         */
        private void updateAddState() {
            final RelayPair r = readRelayFromFields();
            addAction_.setEnabled(r != null);
            return;
        }
    }


//---------------------------------------------------------------
    /**
     * Copies the selected relay into the fields.
     */
    final class RelaySelectionListener implements ListSelectionListener {
        public RelaySelectionListener() {
        }


        /**
         * Selecting a row fills the fields with its addresses, which enables add through
         * RelayFieldListener. Adding that relay unchanged then runs into the duplicate check.
         */
        public void valueChanged(final ListSelectionEvent e) {
            final int row = relayTable_.getSelectedRow();
            deleteAction_.setEnabled(row >= 0);
            if (row >= 0) {
                final RelayPair r = relays_[row];
                localField_.setText(SocketAddressFormat.formatAddress(r.local));
                remoteField_.setText(SocketAddressFormat.formatAddress(r.remote));
            } else {
                // With no row selected, the fields return to the hints, which disables add again.
                localField_.setText(PORT_HINT);
                remoteField_.setText(ADDRESS_HINT);
            }
            return;
        }
    }


//---------------------------------------------------------------
    /**
     * Table model: local address, remote address and status of each relay.
     */
    final class RelayTableModel extends AbstractTableModel {
        private static final long serialVersionUID = -3763980436162716206L;

    //-----------------------------------------------------------
        public RelayTableModel() {
        }


    //-----------------------------------------------------------
        public int getColumnCount() {
            return 3;
        }


    //-----------------------------------------------------------
        public int getRowCount() {
            // Reads relays_ on each call, so the model follows whichever array add or delete
            // installed once refresh fires.
            return relays_.length;
        }


    //-----------------------------------------------------------
        public Object getValueAt(final int rowIndex, final int columnIndex) {
            switch (columnIndex) {
            case 0: {
                return SocketAddressFormat.formatAddress(relays_[rowIndex].local);
            }
            case 1: {
                return SocketAddressFormat.formatAddress(relays_[rowIndex].remote);
            }
            default: {
                // Asks the status source every time this cell is painted; without a source, every
                // relay shows CLOSED.
                return (statusSource_ == null ? OpenState.CLOSED : statusSource_.stateOf(relays_[rowIndex]));
            } }
        }


    //-----------------------------------------------------------
        public void refresh() {
            // Makes the table re-query the row count and every cell, which is needed because the
            // array was replaced.
            fireTableDataChanged();
            return;
        }
    }
}
