/*
 * Feeds captured RTSP traffic from both directions through two RtspChannel parsers and reports the
 * results to a SessionWrapper sink. writeClient and writeServer push raw bytes into per-side
 * TransportStreams, and the first write creates the channels. Each channel's ChannelListener turns
 * parsed requests, responses and interleaved packets into sink calls tagged with its side. inStats
 * counts the written bytes, outStats counts recordSent and recordReceived, and finish snapshots
 * both into the sink once before closing it. setSink must run before any traffic that yields
 * messages.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class RtspSession {
	final class ChannelListener extends RtspEndpoint.DefaultSessionListener {
		private final EndpointType role;

		public ChannelListener(EndpointType parameter) {
			this.role = parameter;
		}

		@Override
		public void onRequest(RtspRequest parameter) {
			RtspSession.this.sink.addMessage(SessionEvent.newRequest(this.role, parameter));
		}

		@Override
		public void onResponse(RtspRequest parameter1, RtspResponse arg1) {
			RtspSession.this.sink.addMessage(SessionEvent.newResponse(this.role, arg1));
		}

		@Override
		public void onInterleaved(InterleavedPacket parameter) {
			// server-side channels keep their number, client-side ones are shifted by 256
			RtspSession.this.sink.demuxPacket(0,
					this.role == EndpointType.SERVER ? parameter.channel : parameter.channel + 256, 0,
					parameter.channel, parameter.data, parameter.offset, parameter.length);
		}

		@Override
		public void onError(String arg1, Exception parameter) {
			// The channel's message is replaced by a fixed text, and the error is dropped unless
			// setErrorListener installed a listener.
			RtspSession.this.errorListener.onError("Failed to read bytes from the transport input stream", parameter);
		}
	}

	public static interface ErrorListener {
		void onError(String message, Exception cause);
	}

	public static class NullErrorListener implements ErrorListener {
		@Override
		public void onError(String arg0, Exception arg1) {
		}
	}

	/**
	 * Shared no-op default, so errorListener is never null.
	 */
	private static final ErrorListener nullErrorListener = new NullErrorListener();

	private RtspEndpoint serverTransport = null;
	private TransportStream serverStream = null;
	private RtspEndpoint clientTransport = null;
	private TransportStream clientStream = null;
	private volatile boolean open = true;
	private SessionWrapper sink = null;
	private DefaultTrafficMonitor inStats = null;
	private DefaultTrafficMonitor outStats = null;
	private int receivedCount = 0;
	private int sentCount = 0;
	private ErrorListener errorListener = RtspSession.nullErrorListener;
	private boolean started = false;

	public RtspSession() {
		this(null, null);
	}

	/**
	 * The streams are not kept; only the two monitors are stored.
	 */
	public RtspSession(InputStream parameter, OutputStream arg1) {
		this(parameter, arg1, new DefaultTrafficMonitor(), new DefaultTrafficMonitor());
	}

	public RtspSession(InputStream parameter, OutputStream arg1, DefaultTrafficMonitor parameter2,
			DefaultTrafficMonitor arg3) {
		this.inStats = parameter2;
		this.outStats = arg3;
		this.open = true;
	}

	public void setErrorListener(ErrorListener parameter) {
		this.errorListener = parameter == null ? RtspSession.nullErrorListener : parameter;
	}

	public DataPayload currentInStats() {
		return inStatsAt(System.currentTimeMillis());
	}

	/**
	 * Read and written byte counts are passed twice, with each channel's downloadCount, which is 0
	 * before the first write.
	 */
	public DataPayload inStatsAt(long parameter) {
		long i = this.inStats.getReadBytes();
		long j = this.inStats.getWrittenBytes();
		long k = this.serverTransport == null ? 0L : this.serverTransport.getTransferRate().downloadCount;
		long l = this.clientTransport == null ? 0L : this.clientTransport.getTransferRate().downloadCount;
		return new DataPayload(parameter, i, j, k, l, i, j);
	}

	public DataPayload currentOutStats() {
		return outStatsAt(System.currentTimeMillis());
	}

	public DataPayload outStatsAt(long parameter) {
		long i = this.outStats.getReadBytes();
		long j = this.outStats.getWrittenBytes();
		long k = this.outStats.getReadThroughput();
		long l = this.outStats.getWriteThroughput();
		long i1 = this.receivedCount;
		long j1 = this.sentCount;
		// Unlike inStatsAt, throughputs and message counts come first and byte totals last.
		return new DataPayload(parameter, k, l, i1, j1, i, j);
	}

	public final boolean isOpen() {
		return this.open;
	}

	/**
	 * Client bytes count as outbound and server bytes as inbound on inStats.
	 */
	public void writeClient(byte[] parameter, int arg1, int arg2) throws IOException {
		if (!this.started) {
			started = true;
			start();
		}
		this.inStats.recordOutboundTraffic(arg2);
		this.clientStream.receive(parameter, arg1, arg2);
	}

	public void writeServer(byte[] parameter, int arg1, int arg2) throws IOException {
		if (!this.started) {
			started = true;
			start();
		}
		this.inStats.recordInboundTraffic(arg2);
		this.serverStream.receive(parameter, arg1, arg2);
	}

	public void recordSent(byte[] parameter, int arg1, int arg2) {
		this.outStats.recordOutboundTraffic(arg2);
		this.sentCount += 1;
	}

	public void recordReceived(byte[] parameter, int arg1, int arg2) {
		this.outStats.recordInboundTraffic(arg2);
		this.receivedCount += 1;
	}

	public void setSink(SessionWrapper parameter, boolean arg1) {
		this.sink = parameter;
	}

	/**
	 * Runs once: open turns false here, so later calls return at once.
	 */
	public void finish(Object payload) {
		if (!this.open) {
			return;
		}
		long i = System.currentTimeMillis();
		this.open = false;
		this.sink.addRequestData(inStatsAt(i));
		this.sink.addResponseData(outStatsAt(i));
		this.sink.close(payload);
	}

	private void start() throws IOException {
		this.serverTransport = new RtspChannel();
		this.serverTransport.setListener(new ChannelListener(EndpointType.SERVER));
		this.serverTransport.setTransport(this.serverStream = new TransportStream());
		this.clientTransport = new RtspChannel();
		this.clientTransport.setListener(new ChannelListener(EndpointType.CLIENT));
		this.clientTransport.setTransport(this.clientStream = new TransportStream());
	}
}
