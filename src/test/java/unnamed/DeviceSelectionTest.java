/*
 * Checks that devices saved as strings and read back with DeviceConverter still show as ticked in
 * DeviceSelectionPanel's table. It also checks that changing the ticks changes what
 * getSelectedDevices returns.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.Test;

public class DeviceSelectionTest {

    /**
     * Depth-first search of the component tree; returns the first JTable found, or null if there
     * is none.
     */
    static JTable table(final Container c) {
        for (final Component x : c.getComponents()) {
            final JTable t = x instanceof JTable ? (JTable) x : x instanceof Container ? table((Container) x) : null;
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /**
     * The workspace stores the selected devices by name only (as WorkspaceFileConfig does through
     * DeviceConverter); the configuration dialog must still show them ticked among the listed ones.
     */
    @Test
    public void storedDevicesShowSelected() {
        final DeviceConverter c = new DeviceConverter();
        final NetworkDevice2 lo = new NetworkDevice2("127.0.0.1", "lo", "lo");
        final NetworkDevice2 eth = new NetworkDevice2("192.0.2.2", "eth0", null);
        final String[] stored = PropertyUtils.toStringArray(new NetworkDevice2[] {lo}, c);
        // selected holds objects rebuilt from the stored strings, not the lo instance given to the
        // panel, so the tick depends on how the panel matches them.
        final NetworkDevice2[] selected = PropertyUtils.fromStringArray(new NetworkDevice2[1], stored, c);

        final DeviceSelectionPanel p = new DeviceSelectionPanel(
                new NetworkDevice2[] {lo, eth, new NetworkDevice2("", "nflog", null)}, selected, "udp", "");
        final TableModel m = table(p).getModel();
        assertEquals(2, m.getRowCount()); // a device without address is not offered
        assertEquals(Boolean.TRUE, m.getValueAt(0, 0));
        assertEquals(Boolean.FALSE, m.getValueAt(1, 0));

        // Column 0 holds the tick; after ticking eth and unticking lo the selection is eth alone.
        m.setValueAt(Boolean.TRUE, 1, 0);
        m.setValueAt(Boolean.FALSE, 0, 0);
        assertArrayEquals(new NetworkDevice2[] {eth}, p.getSelectedDevices());
    }
}
