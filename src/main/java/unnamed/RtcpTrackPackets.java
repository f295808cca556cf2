package unnamed;

import java.util.List;

/**
 * RTCP packets with track info.
 */
public final class RtcpTrackPackets {
	// public fields

	public final MediaTrack track;

	public final List<SourcedPacket> packets;

	// constructor

	public RtcpTrackPackets(MediaTrack track, List<SourcedPacket> packets) {
		super();

		this.track = track;
		this.packets = packets;
	}

}
