package unnamed;

public final class RelayConverter implements PropertyUtils.StringConverter {
//---------------------------------------------------------------
    /**
     * Formats a relay as "localHost:localPort remoteHost:remotePort".
     */
    public String encodeRelay(final RelayPair r) {
        // Uses numeric host addresses, so a relay entered with a host name is saved as its IP.
        return (r.local.getAddress().getHostAddress() + ":" + r.local.getPort() +
                " " + r.remote.getAddress().getHostAddress() + ":" + r.remote.getPort());
    }


//---------------------------------------------------------------
    public RelayPair decodeRelay(final String v) {
        try {
            final String[] a = v.split(" ");
            final String[] b = a[0].split(":");
            final String[] c = a[1].split(":");
            return new RelayPair(b[0], Integer.parseInt(b[1]), c[0], Integer.parseInt(c[1]));
        } catch (final Exception e) {
            return null;
        }
    }


//---------------------------------------------------------------
    public Object parse(final String v) {
        return decodeRelay(v);
    }


//---------------------------------------------------------------
    public String format(final Object o) {
        return encodeRelay((RelayPair)o);
    }
}
