/*
 * Serializable record of one captured item: its side, its kind, its payload, a byte count and its
 * creation time in milliseconds. The static factories pair each EventType with its payload class,
 * and readers such as the formatter cast the payload on the strength of that tag.
 */
package unnamed;

import java.io.Serializable;

public final class SessionEvent implements Serializable {
	/**
	 * toString gives the long description and getAbbreviation the short tag; parse expects the
	 * constant name, e.g. "RTP_PACKET".
	 */
	public enum EventType implements Serializable {
		REQUEST("Request", "REQ"), 
		RESPONSE("Response", "RES"), 
		RTP_PACKET("RTP Packet", "RTP"), 
		RTCP_PACKET("RTCP Packet", "RTCP");

		private final String description;
		private final String abbreviation;

		public static EventType[] valuesCopy() {
			return values().clone();
		}
		
		public static EventType parse(String id) {
			return Enum.valueOf(EventType.class, id);
		}

		private EventType(String arg1, String arg2) {
			this.description = arg1;
			this.abbreviation = arg2;
		}

		public String getAbbreviation() {
			return this.abbreviation;
		}
		
		@Override
		public String toString() {
			return this.description;
		}
	}

	public static SessionEvent newRequest(EndpointType parameter, RtspRequest arg1) {
		return new SessionEvent(parameter, EventType.REQUEST, arg1);
	}

	public static SessionEvent newResponse(EndpointType parameter, RtspResponse arg1) {
		return new SessionEvent(parameter, EventType.RESPONSE, arg1);
	}

	public static SessionEvent newRtpPacket(EndpointType parameter, RtpTrackPacket arg1) {
		return new SessionEvent(parameter, EventType.RTP_PACKET, arg1);
	}

	public static SessionEvent newRtcpPacket(EndpointType parameter, RtcpTrackPackets arg1) {
		return new SessionEvent(parameter, EventType.RTCP_PACKET, arg1);
	}

	private static final long serialVersionUID = 1L;
	public long timestamp;
	public EndpointType endpoint;
	public EventType type;
	public Object payload;
	public long bytes;

	/**
	 * Same as the three-argument constructor; the boolean is not used.
	 */
	public SessionEvent(EndpointType parameter, boolean arg1, EventType arg2, Object arg3) {
		this.payload = null;
		this.bytes = 0L;
		this.timestamp = System.currentTimeMillis();
		this.endpoint = parameter;
		this.type = arg2;
		this.payload = arg3;
	}

	public SessionEvent(EndpointType parameter, EventType arg1, Object arg2) {
		this.payload = null;
		this.bytes = 0L;
		this.timestamp = System.currentTimeMillis();
		this.endpoint = parameter;
		this.type = arg1;
		this.payload = arg2;
	}

	/**
	 * Leaves timestamp 0 and endpoint, type and payload null.
	 */
	public SessionEvent() {
		this.payload = null;
		this.bytes = 0L;
	}

	@Override
	public boolean equals(Object parameter) {
		if (parameter == null) {
			return false;
		}
		if (parameter == this) {
			return true;
		}
		if (!(parameter instanceof SessionEvent)) {
			return false;
		}
		SessionEvent session_event1 = (SessionEvent) parameter;
		// bytes is not compared, so events differing only in byte count are equal.
		return this.timestamp != session_event1.timestamp ? false
				: this.endpoint != session_event1.endpoint ? false : this.type != session_event1.type ? false
						: this.payload == null ? session_event1.payload == null : this.payload.equals(session_event1.payload);
	}

	@Override
	public int hashCode() {
		// Truncating the timestamp keeps equal events hashing alike, since equals requires equal
		// timestamps.
		return (int) this.timestamp;
	}

	@Override
	public String toString() {
		return "Session.Event [" + this.timestamp + ", " + this.endpoint + ", " + this.type + ", " + this.payload + "]";
	}
}
