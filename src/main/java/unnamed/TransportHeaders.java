package unnamed;

/**
 * Transport header values of a SETUP request, for a pair of channels or ports: n for RTP, n + 1
 * for RTCP.
 */
public final class TransportHeaders {

    /** Over the RTSP connection itself, on the interleaved channels n and n + 1. */
    public static String shortValue(final int channel) {
        return "RTP/AVP/TCP;unicast;interleaved=" + channel + "-" + (channel + 1);
    }

    /** Over UDP, to the client ports n and n + 1. */
    public static String longValue(final int port) {
        return "RTP/AVP;unicast;client_port=" + port + "-" + (port + 1);
    }

    private TransportHeaders() {
    }
}
