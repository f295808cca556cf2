package unnamed;

/**
 * RTP packet with track info.
 */
public final class RtpTrackPacket {
	// public fields

	public final MediaTrack track;

	public final RtpPacket packet;

	// constructor

	public RtpTrackPacket(MediaTrack track, RtpPacket packet) {
		super();

		this.track = track;
		this.packet = packet;
	}

}
