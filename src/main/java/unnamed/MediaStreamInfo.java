/*
 * Pairs a stream id with three StreamInfo counters and offers static helpers that update a
 * StreamInfo per packet or frame and derive a rate from two snapshots. The copying constructor
 * clones each StreamInfo, so later updates to the caller's counters leave this object unchanged,
 * and clone relies on that.
 */
package unnamed;

import java.io.Serializable;

public final class MediaStreamInfo implements Serializable, Cloneable {

	private final static long serialVersionUID = 1L;
	
	
	public static int computeBitrate(long time, StreamInfo s2, StreamInfo s1) {
		// Rate per thousand time units: 50,000 more bytes over a time of 2000 gives 25,000, which
		// is bytes per second when time is in milliseconds. A time of zero yields 0.
		return time == 0 ? 0 : (int) ((s2.totalBytes - s1.totalBytes) * 1000 / time);
	}
	
	public static int recordPacket(StreamInfo si, MediaData packet) {
		int delta = 0;
		
		// Empty packets only increase the count and return their index unchanged, adding no bytes.
		if (packet.getSize() == 0) {
			++si.count;
			return packet.index;
		}
		
		if (si.count == 0) {
			// first packet
			delta = 0;
			// The first counted packet starts the clock, resets the position, and has its index
			// overwritten with 0.
			si.startTime = System.currentTimeMillis();
			si.lastTimestamp = 0;
			packet.index = 0;
		} else if (packet.isSynced()) {
			// synced packet
			delta = (int)(packet.timestamp - si.lastTimestamp);
			si.lastTimestamp = packet.timestamp;
		} else if (packet.index < 0) {
			// A negative index moves the position back by that amount and reports a delta of 0.
			delta = 0;
			si.lastTimestamp += packet.index;
		} else if (packet.index > 5 * 1000) {
			// large index values are taken as absolute positions
			delta = (int)(packet.index - si.lastTimestamp);
			// For example, with the position at 1000, index 6000 gives delta 5000 and a new
			// position of 6000.
			si.lastTimestamp = packet.index;
		} else {
			// Small indexes are relative: position 1000 and index 40 give delta 40 and a new
			// position of 1040.
			delta = packet.index;
			si.lastTimestamp += packet.index;
		}
		
		++si.count;
		si.totalBytes += packet.getSize();
		return delta;
	}
	
	public static void recordFrame(StreamInfo si, long timestamp, int delta) {
		if (si.count == 0) {
			// first packet
			si.startTime = System.currentTimeMillis();
			si.lastTimestamp = 0;
		} else {
			// subsequent packets
			si.lastTimestamp = timestamp;
		}
		
		++si.count;
		si.totalBytes += delta;
	}
	
	
	public final long streamId;
	public final StreamInfo firstStats;
	public final StreamInfo secondStats;
	public final StreamInfo thirdStats;
	
	public MediaStreamInfo(long streamId, StreamInfo s1, StreamInfo s2, StreamInfo s3) {
		this.streamId = streamId;
		this.firstStats = (StreamInfo) s1.clone();
		this.secondStats = (StreamInfo) s2.clone();
		this.thirdStats = (StreamInfo) s3.clone();
	}
	
	public MediaStreamInfo(long streamId) {
		this.streamId = streamId;
		this.firstStats = new StreamInfo();
		this.secondStats = new StreamInfo();
		this.thirdStats = new StreamInfo();
	}
	
	public MediaStreamInfo() {
		this(0L);
	}

	public Object clone() {
		return new MediaStreamInfo(streamId, firstStats, secondStats, thirdStats);
	}
	
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (o == this)
			return true;
		if (!(o instanceof MediaStreamInfo))
			return false;
		MediaStreamInfo that = (MediaStreamInfo) o;
		if (this.streamId != that.streamId)
			return false;
		if (!this.firstStats.equals(that.firstStats))
			return false;
		if (!this.secondStats.equals(that.secondStats))
			return false;
		if (!this.thirdStats.equals(that.thirdStats))
			return false;
		return true;
	}
	
	public int hashCode() {
		return (int) this.streamId;
	}

	public String toString() {
		return "MediaStreamInfo [" + streamId + ", " + firstStats + ", " + secondStats + ", " + thirdStats + "]";
	}
}
