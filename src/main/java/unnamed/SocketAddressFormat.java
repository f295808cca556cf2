package unnamed;

import java.net.InetSocketAddress;

public final class SocketAddressFormat {
    public static final String formatAddress(final InetSocketAddress isa) {
        // The address must be resolved, because getAddress returns null for an unresolved one.
        return (isa.getAddress().getHostAddress() + ":" + isa.getPort());
    }


//===============================================================
// PRIVATE
//---------------------------------------------------------------
    private SocketAddressFormat() {
    }
}
