package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The TCP side of the capture driver and of the *.pcap player: reassembles each captured RTSP
 * connection and records it through a new channel of the listener, as the relay does.
 */
public final class RelayHandler {

	/**
	 * The start of an RTSP request, such as "OPTIONS rtsp://host/path RTSP/1.0".
	 */
	private static final Pattern REQUEST_LINE = Pattern.compile("[A-Z_]+ \\S+ RTSP/");

	private final RelayListener listener;

	/**
	 * Flows by both endpoints, lower endpoint first.
	 */
	private final Map<String, Flow> flows = new HashMap<String, Flow>();

	public RelayHandler(final RelayListener l) {
		listener = l;
	}

	/**
	 * length may be 0 for SYN, ACK and FIN segments.
	 */
	public synchronized void onTcp(final PacketHeaders.TcpHeader h, final byte[] data, final int offset, final int length) {
		if (h.ipv4Header == null) {
			// IPv6 connections are not recorded.
			return;
		}
		final long src = endpoint(h.ipv4Header.sourceAddress, h.sourcePort);
		final long dst = endpoint(h.ipv4Header.destinationAddress, h.destinationPort);
		final String key = Math.min(src, dst) + "-" + Math.max(src, dst);
		Flow flow = flows.get(key);
		if (flow == null) {
			// The client is the sender of the first SYN or of a request, the server the sender of
			// a response; any other flow is not RTSP.
			if (h.hasSyn() && !h.hasAck()) {
				flow = new Flow(src, dst);
			} else if (isRtsp(data, offset, length, true)) {
				flow = new Flow(src, dst);
			} else if (isRtsp(data, offset, length, false)) {
				flow = new Flow(dst, src);
			} else {
				return;
			}
			flows.put(key, flow);
		}
		final boolean fromClient = (src == flow.client);
		final int side = fromClient ? 0 : 1;
		if (h.hasSyn()) {
			flow.next[side] = h.sequenceNumber + 1;
			flow.synced[side] = true;
		} else if (length > 0) {
			// Sequence numbers wrap, so their difference is taken modulo 2^32. A segment that starts
			// past the expected byte follows lost bytes and is taken as it is.
			final int skip = flow.synced[side] ? Math.max(flow.next[side] - h.sequenceNumber, 0) : 0;
			if (skip < length) {
				flow.next[side] = h.sequenceNumber + length;
				flow.synced[side] = true;
				write(flow, fromClient, data, offset + skip, length - skip);
			}
		}
		if (h.hasFin() || h.hasRst()) {
			flows.remove(key);
			if (flow.channel != null) {
				flow.channel.send(h.hasRst() ? "Connection reset" : "Connection closed");
			}
		}
	}

	/**
	 * Ends the flows still open.
	 */
	synchronized void close(final Object reason) {
		for (final Flow flow : flows.values()) {
			if (flow.channel != null) {
				flow.channel.send(reason);
			}
		}
		flows.clear();
	}

//---------------------------------------------------------------
	private void write(final Flow flow, final boolean fromClient, final byte[] data, final int offset, final int length) {
		if (flow.channel == null) {
			if (flow.ignored || !isRtsp(data, offset, length, fromClient)) {
				flow.ignored = true;
				return;
			}
			final RelayPair relay = new RelayPair(NetBytes.formatIpv4((int) (flow.client >>> 16)), (int) (flow.client & 0xFFFF),
			                                      NetBytes.formatIpv4((int) (flow.server >>> 16)), (int) (flow.server & 0xFFFF));
			flow.channel = listener.getChannel();
			listener.onConnected(relay, flow.channel);
		}
		if (!flow.channel.isOpen()) {
			// Stopped by the user.
			return;
		}
		try {
			if (fromClient) {
				flow.channel.write(data, offset, length);
			} else {
				flow.channel.writeRaw(data, offset, length);
			}
		} catch (final Exception e) {
			LoggerFactory.getLogger().log(2, "Failed to record the captured bytes", e);
		}
	}

	private static boolean isRtsp(final byte[] data, final int offset, final int length, final boolean request) {
		final String text = new String(data, offset, Math.min(length, 256), StandardCharsets.ISO_8859_1);
		return request ? REQUEST_LINE.matcher(text).lookingAt() : text.startsWith("RTSP/");
	}

	private static long endpoint(final int ip, final int port) {
		return ((ip & 0xFFFFFFFFL) << 16) | port;
	}

	/**
	 * One TCP connection; index 0 of the arrays is the client side, 1 the server side.
	 */
	static final class Flow {
		final long client;
		final long server;
		final int[] next = new int[2];
		final boolean[] synced = new boolean[2];
		RelayChannel channel = null;
		boolean ignored = false;

		Flow(final long client, final long server) {
			this.client = client;
			this.server = server;
		}
	}
}
