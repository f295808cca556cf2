package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * The TCP/IP relay: each relay listens on its local address, and each client connection is joined
 * to a new connection to the relay's remote RTSP server. The bytes pass both ways unchanged and
 * are recorded through a channel of the listener.
 */
public final class RelayDescriptor {

	private final RelayListener listener;

	/**
	 * Connects and pumps, two tasks per relayed connection.
	 */
	private final ExecutorService executor = ExecutorFactory.newCachedExecutor("tcp-relay-");

	/**
	 * The listening relays, keyed by local address as RelayPair compares.
	 */
	private final Map<RelayPair, TcpAcceptor> acceptors = new HashMap<RelayPair, TcpAcceptor>();

	private volatile Logger logger = LoggerFactory.getLogger();

	public RelayDescriptor(final RelayListener l) {
		listener = l;
	}

	public void setLogger(final Logger value) {
		logger = value;
	}

	/**
	 * Listens on every relay's local address. True when at least one relay listens.
	 */
	public synchronized boolean start(final RelayPair[] relays) {
		for (final RelayPair relay : relays) {
			final TcpAcceptor acceptor = new TcpAcceptor("TCP/IP Relay");
			acceptor.setLogger(logger);
			try {
				// No config: the accept never times out.
				acceptor.bind(relay.local, socket -> executor.execute(() -> relay(relay, socket)), null);
				acceptors.put(relay, acceptor);
				logger.log(1, "Relay started", null, relay);
			} catch (final IOException e) {
				logger.log(3, "Failed to start the relay", e, relay);
			}
		}
		return !acceptors.isEmpty();
	}

	/**
	 * Closes the listening sockets; relayed connections go on until either side closes.
	 */
	public synchronized boolean stop() {
		for (final TcpAcceptor acceptor : acceptors.values()) {
			acceptor.unbind();
		}
		acceptors.clear();
		return true;
	}

	public synchronized OpenState stateOf(final RelayPair relay) {
		final TcpAcceptor acceptor = acceptors.get(relay);
		return (acceptor != null && acceptor.isBound()) ? OpenState.OPEN : OpenState.CLOSED;
	}

//---------------------------------------------------------------
	private void relay(final RelayPair relay, final Socket client) {
		final Socket server = new Socket();
		try {
			server.connect(relay.remote);
		} catch (final IOException e) {
			close(client);
			close(server);
			listener.onError(relay, "Failed to connect to the remote server", e);
			return;
		}
		// The session gets its sink here, before any byte is recorded.
		final RelayChannel channel = listener.getChannel();
		listener.onConnected(relay, channel);
		executor.execute(() -> pump(relay, client, server, channel, true));
		pump(relay, server, client, channel, false);
	}

	/**
	 * Copies from one socket to the other until either closes, or the session is closed (by the
	 * user, the evaluation limit); then both sockets are closed and the session ends. Bytes read
	 * after the session is closed are neither recorded nor passed on.
	 */
	private void pump(final RelayPair relay, final Socket from, final Socket to, final RelayChannel channel,
	                  final boolean fromClient) {
		Object cause = fromClient ? "Client closed the connection" : "Server closed the connection";
		try {
			final InputStream in = from.getInputStream();
			final OutputStream out = to.getOutputStream();
			final byte[] buf = new byte[8192];
			int n;
			while (channel.isOpen() && (n = in.read(buf)) >= 0 && channel.isOpen()) {
				// Recorded before it is passed on, so all that a side has received is in the session.
				try {
					if (fromClient) {
						channel.write(buf, 0, n);
					} else {
						channel.writeRaw(buf, 0, n);
					}
				} catch (final Exception e) {
					// A recording failure does not stop the relay.
					logger.log(2, "Failed to record the relayed bytes", e, relay);
				}
				out.write(buf, 0, n);
			}
		} catch (final IOException e) {
			cause = e;
		}
		close(from);
		close(to);
		channel.send(cause);
	}

	private static void close(final Socket s) {
		try {
			s.close();
		} catch (final IOException e) {
			// ignore
		}
	}
}
