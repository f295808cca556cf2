package unnamed;

import java.io.IOException;

/**
 * The channel of one relayed, sniffed or replayed TCP connection: its bytes are recorded by a new
 * RTSP session. Calls are serialized, because the two directions are written from two threads.
 */
public final class RtspRelayChannel implements RelayChannel {

	public final RtspSession session = new RtspSession();

	public boolean isOpen() {
		return session.isOpen();
	}

	/**
	 * Bytes sent by the client to the server.
	 */
	public synchronized void write(final byte[] buf, final int pos, final int len) throws IOException {
		session.writeClient(buf, pos, len);
	}

	/**
	 * Bytes sent by the server to the client.
	 */
	public synchronized void writeRaw(final byte[] buf, final int pos, final int len) throws IOException {
		session.writeServer(buf, pos, len);
	}

	/**
	 * Ends the session; msg is the reason of the close.
	 */
	public synchronized void send(final Object msg) {
		session.finish(msg);
	}
}
