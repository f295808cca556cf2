package unnamed;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The parts of an rtsp://[user@]host[:port]/path URL that a connection needs.
 */
public final class RtspUrl {

    /** Lower case, e.g. "rtsp" or "rtspu". */
    public final String scheme;
    public final String host;
    public final int port;

    private RtspUrl(final String scheme, final String host, final int port) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
    }

    /**
     * The port is defaultPort when the URL names none.
     */
    public static RtspUrl parse(final String url, final int defaultPort) throws URISyntaxException {
        final URI uri = new URI(url);
        if (uri.getScheme() == null || uri.getHost() == null) {
            throw new URISyntaxException(url, "Not an RTSP URL");
        }
        return new RtspUrl(uri.getScheme().toLowerCase(), uri.getHost(),
                uri.getPort() < 0 ? defaultPort : uri.getPort());
    }
}
