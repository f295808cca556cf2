/*
 * Binds a Session to an event bus. RTSP messages and demultiplexed RTP/RTCP packets are passed
 * into the session, stamped with their offset from the session start, and announced to listeners
 * as REQUEST_RESPONSE, MEDIA_TRACK or CLOSE events. The wrapper and its session share one
 * attributes map, which holds the numeric id under ID_KEY and the capture source under SOURCE_KEY.
 * A session counts as live once its first message is recorded and until close stores a user time.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Session which knows its code and manages its internal EventBus.
 */
public final class SessionWrapper {
	// constants

	public static final String ID_KEY = "id";

	public static final String SOURCE_KEY = "source";
	public static final String SOURCE_SNIFFER = "source.sniffer";
	public static final String SOURCE_RTSP_FILE = "source.quanoria-rtsp-file";
	public static final String SOURCE_PCAP_FILE = "source.pcap-file";
	public static final String SOURCE_RELAY = "source.relay";

	public static final String RELAY_TYPE = "relay";

	public static String sessionCode(Session session) {
		// The code is a one-letter source tag followed by the id, so a pcap source with id 12
		// gives "P12"; an unknown or missing source gives "U". The catch covers a non-String
		// source value, which also leaves "U".
		String code = "U";

		try {
			String txt = (String) session.getAttributes().get(SOURCE_KEY);

			if (SOURCE_PCAP_FILE.equals(txt)) {
				code = "P";
			} else if (SOURCE_RELAY.equals(txt)) {
				code = "R";
			} else if (SOURCE_RTSP_FILE.equals(txt)) {
				code = "F";
			} else if (SOURCE_SNIFFER.equals(txt)) {
				code = "S";
			}
		} catch (Exception ex) {
			// ignore, do nothing
		}

		// A missing id is appended as the text null.
		return code + (Integer) session.getAttributes().get(ID_KEY);
	}

	// fields

	private Map<String, Object> attributes = null;
	private Session session = null;

	private EventBus listener = null;

	// constructor

	public SessionWrapper() {
		super();

		this.attributes = new HashMap<>();
		this.session = new Session(this.attributes);
		this.listener = new DefaultEventBus();
	}

	public SessionWrapper(Session session) {
		super();

		this.attributes = session.getAttributes();
		this.session = session;
		this.listener = new DefaultEventBus();
	}

	// public API

	public final Map<String, Object> getAttributes() {
		return this.attributes;
	}

	public final EventBus getListener() {
		return this.listener;
	}

	/**
	 * Returns the session ID.
	 */
	public int getId() {
		return (Integer) attributes.get(ID_KEY);
	}

	/**
	 * Returns the code of this session.
	 */
	public String getCode() {
		return sessionCode(this.session);
	}

	/**
	 * Returns the wrapped session.
	 */
	public final Session getSession() {
		return this.session;
	}

	/**
	 * Returns the duration of this session.
	 */
	public long getDuration() {
		return (this.isLive() ? System.currentTimeMillis() - this.session.getStartTime() : this.session.getUserTime());
	}

	/**
	 * Returns true if this session is not closed, false otherwise.
	 */
	public boolean isLive() {
		// Live needs a recorded first message (start time above 0) and no closing time stored yet
		// (user time still -1).
		return this.session.getStartTime() > 0 && this.session.getUserTime() < 0;
	}

	/**
	 * Adds the event to the session.
	 */
	public Object addMessage(SessionEvent event) {
		Object result = this.session.handleMessage(event);
		// bytes is reused to hold the event's offset from the session start; it is computed after
		// handleMessage, so the very first message gets an offset of 0.
		event.bytes = event.timestamp - this.session.getStartTime();

		switch (event.type) {
		case REQUEST: {
			this.fire(SessionEvent2.REQUEST_RESPONSE, (RtspTransaction) result);
			break;
		}
		case RESPONSE: {
			RtspTransaction t = (RtspTransaction) result;

			this.fire(SessionEvent2.REQUEST_RESPONSE, t);
			// REQUEST_RESPONSE fires before any MEDIA_TRACK event, so listeners see the
			// transaction first.
			this.handleResponse(t);
			break;
		}
		}

		return result;
	}

	/**
	 * Demux packets for this session.
	 * 
	 * @see TrackList#demuxPacket
	 */
	public SessionEvent demuxPacket(
			int srcPort, int dstPort,
			int altSrc, int altDst,
			byte[] buf, int off, int len) {
		SessionEvent event = this.session.demuxPacket(srcPort, dstPort, altSrc, altDst, buf, off, len);

		if (event == null) return null;

		this.session.handleMessage(event);
		event.bytes = event.timestamp - this.session.getStartTime();

		switch (event.type) {
		case RTP_PACKET: {
			RtpTrackPacket item = (RtpTrackPacket) event.payload;
			this.fire(SessionEvent2.MEDIA_TRACK, item.track);
			break;
		}
		case RTCP_PACKET: {
			RtcpTrackPackets item = (RtcpTrackPackets) event.payload;
			this.fire(SessionEvent2.MEDIA_TRACK, item.track);
			break;
		}
		}

		return event;
	}

	/**
	 * Adds request data to this session.
	 */
	public void addRequestData(DataPayload data) {
		if (!this.isLive()) return;

		// Data is timestamped with the time elapsed since the session start, not with wall-clock
		// time.
		long timestamp = this.getDuration();

		data.timestamp = timestamp;
		this.session.addRequestData(timestamp, data);
	}

	/**
	 * Adds response data to this session.
	 */
	public void addResponseData(DataPayload data) {
		if (!this.isLive()) return;

		long timestamp = this.getDuration();

		data.timestamp = timestamp;
		this.session.addResponseData(timestamp, data);
	}

	/**
	 * Closes this session.
	 */
	public void close(Object userData) {
		// Storing the duration as user time ends the live state, so later request or response data
		// is ignored.
		this.session.setUserData(this.getDuration(), userData);
		this.fire(SessionEvent2.CLOSE, userData);
	}

	// internal methods

	private void fire(EventType type, Object... args) {
		((DefaultEventBus) this.listener).dispatch(type, args);
	}

	private void handleResponse(RtspTransaction t) {
		// successful responses only
		if (t.getResponseStatus().code / 100 != 2) return;

		// SETUP events only
		if (t.getMethod() != RtspMethod.SETUP) return;

		// update the last media track
		TrackList ts = session.getTracks();
		// Session.handleMessage has just appended the track for this SETUP, so the last index is
		// that track.
		this.fire(SessionEvent2.MEDIA_TRACK, ts.getTrack(ts.getTrackCount() - 1));
	}
}
