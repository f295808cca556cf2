/*
 * Represents one media stream of a session description and collects its captured RTP and RTCP
 * events. addRtp and addRtcp route each event by endpoint to the client or server DirectionStats,
 * and also to totalStats, whose lists the track panel displays. RTP timestamps drive each
 * DirectionStats duration, scaled by the clock rate read from the first sample format.
 */
package unnamed;

import java.util.List;

public final class MediaTrack {
	/**
	 * Per-direction event lists plus an RTP timestamp span converted to milliseconds.
	 */
	public final class DirectionStats {
		public final EndpointType role;
		/**
		 * rtcpEvents holds RTCP only, while events holds RTP and RTCP together in arrival order.
		 */
		public final List<SessionEvent> rtcpEvents;
		public final List<SessionEvent> events;
		/**
		 * -1 means no RTP packet seen yet.
		 */
		private long firstTimestamp = -1;
		private long lastTimestamp = -1;
		private long durationMs;

		public long getDuration() {
			return this.durationMs;
		}

		/**
		 * arg1 is not used; the event goes into both lists.
		 */
		public void addRtcp(SessionEvent parameter, RtcpTrackPackets arg1) {
			this.events.add(parameter);
			this.rtcpEvents.add(parameter);
		}

		public void addRtp(SessionEvent parameter, RtpTrackPacket arg1) {
			this.events.add(parameter);
			long i = arg1.packet.getTimestamp();
			if (this.firstTimestamp < 0L) {
				this.firstTimestamp = i;
			}
			// the 32-bit RTP timestamp wrapped around; a small step back is reordering or B-frames
			if (this.lastTimestamp - i > 0x80000000L) {
				// Example: last 4294967000 and next 100 give 100 + 4294967296 = 4294967396.
				i += 0x100000000L;
			}
			this.lastTimestamp = i;
			// Example: first 90000, last 180000 and timescale 90000 give 90000 * 1000 / 90000 =
			// 1000 ms.
			this.durationMs = (this.lastTimestamp - this.firstTimestamp) * 1000L / timescale;
		}

		public DirectionStats(EndpointType parameter) {
			this.role = parameter;
			this.rtcpEvents = new SafeList<SessionEvent>();
			this.events = new SafeList<SessionEvent>();
		}
	}

	public final MediaDescriptor mediaDescription;
	public final int port;
	public final int id;
	public final DirectionStats clientStats;
	public final DirectionStats serverStats;
	public final DirectionStats totalStats;
	private final String controlPath;
	private final MediaPacket format;
	private final int timescale;

	/**
	 * Uses id alone, matching equals.
	 */
	@Override
	public int hashCode() {
		return this.id;
	}

	@Override
	public boolean equals(Object parameter) {
		if (parameter == null) {
			return false;
		}
		if (parameter == this) {
			return true;
		}
		if (!(parameter instanceof MediaTrack)) {
			return false;
		}
		MediaTrack session_track2 = (MediaTrack) parameter;
		return this.id == session_track2.id;
	}

	public MediaTrack(MediaDescriptor parameter, int arg1, int arg2) {
		this.mediaDescription = parameter;
		this.port = arg1;
		this.id = arg2;
		this.clientStats = new DirectionStats(EndpointType.CLIENT);
		this.serverStats = new DirectionStats(EndpointType.SERVER);
		this.totalStats = new DirectionStats(null);
		String str = parameter.getControl();
		// The slash is kept, so ".../trackID=1" gives "/trackID=1"; a URL without one is kept whole.
		this.controlPath = str.substring(Math.max(0, str.lastIndexOf('/')));
		// Only the first sample format is used; an empty samples array throws.
		this.format = parameter.getSamples()[0];
		// The cast requires a MediaPacket2 format, and a zero timescale would make addRtp divide
		// by zero.
		this.timescale = ((MediaPacket2) this.format).flags2;
	}


	public void addRtcp(SessionEvent parameter, RtcpTrackPackets arg1) {
		(parameter.endpoint == EndpointType.CLIENT ? this.clientStats : this.serverStats)
				.addRtcp(parameter, arg1);
		this.totalStats.addRtcp(parameter, arg1);
	}

	/**
	 * Any endpoint other than CLIENT, null included, is counted as server.
	 */
	public void addRtp(SessionEvent parameter, RtpTrackPacket arg1) {
		(parameter.endpoint == EndpointType.CLIENT ? this.clientStats : this.serverStats)
				.addRtp(parameter, arg1);
		this.totalStats.addRtp(parameter, arg1);
	}

	public String getControlPath() {
		return this.controlPath;
	}

	public String getType() {
		return this.mediaDescription.getMediaType();
	}

	/**
	 * Video names win; the same flags are then tried as audio, else "Unknown".
	 */
	public String getCodec() {
		String str = VideoCodecs.getVideoCodecName(this.format.flags);
		if (str != null) {
			return str;
		}
		str = AudioCodecs.getAudioCodecName(this.format.flags);
		if (str != null) {
			return str;
		}
		return "Unknown";
	}
}
