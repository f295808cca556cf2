package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Session info.
 */
public final class Session implements Externalizable {
	private static final long serialVersionUID = 1L;

	private static final DataPayload emptyValue = new DataPayload();

	private Map<String, Object> attributes = null;

	private List<SessionEvent> messages = null;

	private List<DataPayload> requestData = null;
	private List<DataPayload> responseData = null;

	private Object userData = null;

	private long userTime = -1;

	private transient TransactionList transactions = null;
	private transient TrackList tracks = null;

	public Session() {
		this(new HashMap<>(8));
	}

	public Session(Map<String, Object> attributes) {
		super();

		this.attributes = attributes;

		this.messages = new SafeList<>();

		this.requestData = new SafeList<>();
		this.responseData = new SafeList<>();

		this.transactions = new TransactionList();
		this.tracks = new TrackList();
	}

	// public API

	public final Map<String, Object> getAttributes() {
		return this.attributes;
	}

	public final List<SessionEvent> getMessages() {
		return this.messages;
	}

	public final List<DataPayload> getRequestData() {
		return this.requestData;
	}

	public final List<DataPayload> getResponseData() {
		return this.responseData;
	}

	public final TransactionList getTransactions() {
		return this.transactions;
	}

	public final TrackList getTracks() {
		return this.tracks;
	}

	public String getUri() {
		return (this.messages.isEmpty() ? null : ((RtspRequest) this.messages.get(0).payload).uri);
	}

	/**
	 * Returns the address of the relay's remote server, or "" if the session has no relay.
	 */
	public String getServerIp() {
		Object relay = this.attributes.get(SessionWrapper.RELAY_TYPE);
		return (relay instanceof RelayPair ? ((RelayPair) relay).remote.getHostString() : "");
	}

	/**
	 * Returns the session start time or -1 if it was not yet started.
	 */
	public long getStartTime() {
		return (this.messages.isEmpty() ? -1 : this.messages.get(0).timestamp);
	}

	/**
	 * Returns the user time or -1 if it was not yet set.
	 */
	public long getUserTime() {
		return this.userTime;
	}

	/**
	 * Returns the user data or null if it was not yet set.
	 */
	public Object getUserData() {
		return this.userData;
	}

	/**
	 * Returns the last request data received by this session.
	 */
	public DataPayload getLastRequestData() {
		return this.requestData.isEmpty() ? emptyValue : this.requestData.get(this.requestData.size() - 1);
	}

	/**
	 * Returns the last response data received by this session.
	 */
	public DataPayload getLastResponseData() {
		return this.responseData.isEmpty() ? emptyValue : this.responseData.get(this.responseData.size() - 1);
	}

	/**
	 * Sets the user data, timed by the last message.
	 */
	public void setLastBody(Object body) {
		this.setUserData(this.messages.get(messages.size() - 1).bytes, body);
	}

	/**
	 * Adds request data.
	 */
	public void addRequestData(long timestamp, DataPayload data) {
		this.requestData.add(data);
	}

	/**
	 * Adds response data.
	 */
	public void addResponseData(long timestamp, DataPayload data) {
		this.responseData.add(data);
	}

	/**
	 * Adds an event to the session. This method parses and stores RTSP
	 * transactions and other info.
	 */
	public Object handleMessage(SessionEvent event) {
		this.messages.add(event);

		switch (event.type) {
		case REQUEST: {
			return this.transactions.addMessage(event);
		}
		case RESPONSE: {
			RtspTransaction t = this.transactions.addMessage(event);
			StatusCode status = t.getResponseStatus();

			if (status.code / 100 != 2) return t; // handle successful responses
													// only

			// decode media tracks

			RtspMethod method = t.getMethod();

			if (method == RtspMethod.ANNOUNCE) {
				this.tracks.addRequestHeaders(t);
			} else if (method == RtspMethod.DESCRIBE) {
				this.tracks.addResponseHeaders(t);
			} else if (method == RtspMethod.SETUP) {
				// SETUP:

				this.tracks.createTrack(t);
			}

			return t;
		}
		default: {
			return null;
		}
		}
	}

	/**
	 * Demux packets for this session.
	 * 
	 * @see TrackList#demuxPacket
	 */
	public SessionEvent demuxPacket(int srcPort, int dstPort, int altSrcPort, int altDstPort, byte[] buf, int off, int len) {
		return this.tracks.demuxPacket(srcPort, dstPort, altSrcPort, altDstPort, buf, off, len);
	}

	/**
	 * Closes the session.
	 */
	public void setUserData(long duration, Object userData) {
		this.userTime = duration;
		this.userData = userData;
	}

	// Externalizable, for session files

	/**
	 * Writes the relay, the closing time, the statistics series and the RTSP messages as their wire
	 * bytes. RTP/RTCP packet events, the user data and the other attributes are left out.
	 */
	@Override
	public void writeExternal(final ObjectOutput out) throws IOException {
		Object relay = this.attributes.get(SessionWrapper.RELAY_TYPE);
		out.writeBoolean(relay instanceof RelayPair);
		if (relay instanceof RelayPair) {
			RelayPair pair = (RelayPair) relay;
			out.writeUTF(pair.local.getHostString());
			out.writeInt(pair.local.getPort());
			out.writeUTF(pair.remote.getHostString());
			out.writeInt(pair.remote.getPort());
		}
		out.writeLong(this.userTime);
		writeSeries(out, this.requestData);
		writeSeries(out, this.responseData);
		for (SessionEvent event : this.messages) {
			ByteArrayOutputStream wire = new ByteArrayOutputStream(1024);
			if (event.payload instanceof RtspRequest) {
				RtspMessages.writeRequest(wire, new ContentMessage((RtspRequest) event.payload, null));
				wire.write(((RtspRequest) event.payload).getBody());
			} else if (event.payload instanceof RtspResponse) {
				RtspMessages.writeResponse(wire, new ContentRequest((RtspResponse) event.payload, null));
				wire.write(((RtspResponse) event.payload).getBody());
			} else {
				continue;
			}
			out.writeBoolean(true);
			out.writeUTF(event.endpoint.name());
			out.writeLong(event.timestamp);
			out.writeLong(event.bytes);
			out.writeInt(wire.size());
			out.write(wire.toByteArray());
		}
		out.writeBoolean(false);
	}

	/**
	 * Reads what writeExternal wrote, parsing each RTSP message as RtspChannel does and handling it
	 * again, which rebuilds the transactions and the media tracks.
	 */
	@Override
	public void readExternal(final ObjectInput in) throws IOException {
		if (in.readBoolean()) {
			this.attributes.put(SessionWrapper.RELAY_TYPE, new RelayPair(in.readUTF(), in.readInt(), in.readUTF(), in.readInt()));
		}
		this.userTime = in.readLong();
		readSeries(in, this.requestData);
		readSeries(in, this.responseData);
		while (in.readBoolean()) {
			EndpointType endpoint = EndpointType.parse(in.readUTF());
			long timestamp = in.readLong();
			long bytes = in.readLong();
			byte[] wire = new byte[in.readInt()];
			in.readFully(wire);
			RtspMessages.MessageParser parser = new RtspMessages.MessageParser();
			int headerEnd = HeaderParser.scanLines(wire, parser);
			Object message = parser.toMessage();
			ByteSlice body = new ByteSlice(Arrays.copyOfRange(wire, headerEnd, wire.length));
			SessionEvent event = parser.isResponse()
				? SessionEvent.newResponse(endpoint, body.length == 0 ? (RtspResponse) message : new DataRequest((RtspResponse) message, body))
				: SessionEvent.newRequest(endpoint, body.length == 0 ? (RtspRequest) message : new DataResponse((RtspRequest) message, body));
			event.timestamp = timestamp;
			event.bytes = bytes;
			this.handleMessage(event);
		}
	}

	private static void writeSeries(final ObjectOutput out, final List<DataPayload> series) throws IOException {
		for (DataPayload d : series) {
			out.writeBoolean(true);
			for (long value : new long[] { d.timestamp, d.payloadDownloadBytes, d.payloadUploadBytes, d.downloadCount, d.uploadCount, d.downloadBytes, d.uploadBytes }) {
				out.writeLong(value);
			}
		}
		out.writeBoolean(false);
	}

	private static void readSeries(final ObjectInput in, final List<DataPayload> series) throws IOException {
		while (in.readBoolean()) {
			series.add(new DataPayload(in.readLong(), in.readLong(), in.readLong(), in.readLong(), in.readLong(), in.readLong(), in.readLong()));
		}
	}
}
