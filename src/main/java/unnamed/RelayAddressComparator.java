/*
 * Orders relay pairs for display by their local socket address. It compares the address bytes as
 * unsigned values from first to last, then compares the local ports.
 */
package unnamed;

import java.util.Comparator;

public final class RelayAddressComparator implements Comparator {
//---------------------------------------------------------------
    /**
     * Orders relays by local address bytes, then by local port.
     */
    public int compareByAddress(final RelayPair a, final RelayPair b) {
        // The loop runs over the length of i, so both local addresses must be resolved and of the
        // same length, for example both IPv4.
        final byte[] i = a.local.getAddress().getAddress();
        final byte[] j = b.local.getAddress().getAddress();
        int v;
        for (int k = 0; k < i.length; k++) {
            v = (i[k] & 0xFF) - (j[k] & 0xFF);
            if (v != 0) {
                return v;
            }
        }
        // Ports lie in 0 to 65535, so the difference cannot overflow. For example, 8080 against
        // 554 gives 7526, so 554 sorts first.
        return (a.local.getPort() - b.local.getPort());
    }


//---------------------------------------------------------------
    public int compare(final Object a, final Object b) {
        return compareByAddress((RelayPair)a, (RelayPair)b);
    }
}
