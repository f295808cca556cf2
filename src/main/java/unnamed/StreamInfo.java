/*
 * Mutable counters for one stream: start time, last position, packet count and byte total, which
 * the MediaStreamInfo helpers update in place. clone and equals both cover all four fields.
 */
package unnamed;

import java.io.Serializable;

public final class StreamInfo implements Serializable, Cloneable {

	private final static long serialVersionUID = 1L;
	public long startTime;
	public long lastTimestamp;
	public long count;
	public long totalBytes;
	
	public StreamInfo() { }
	
	public StreamInfo(long startTime, long lastTimestamp, long count, long totalBytes) {
		this.startTime = startTime;
		this.lastTimestamp = lastTimestamp;
		this.count = count;
		this.totalBytes = totalBytes;
	}

	/**
	 * Copies the counters from info but takes the new start time.
	 */
	public StreamInfo(long startTime, StreamInfo info) {
		this.startTime = startTime;
		this.lastTimestamp = info.lastTimestamp;
		this.count = info.count;
		this.totalBytes = info.totalBytes;
	}
	
	public Object clone() {
		return new StreamInfo(startTime, lastTimestamp, count, totalBytes);
	}

	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (o == this)
			return true;
		if (!(o instanceof StreamInfo))
			return false;
		StreamInfo that = (StreamInfo) o;
		if (this.startTime != that.startTime)
			return false;
		if (this.lastTimestamp != that.lastTimestamp)
			return false;
		if (this.count != that.count)
			return false;
		if (this.totalBytes != that.totalBytes)
			return false;
		return true;
	}
	
	public int hashCode() {
		// Built from startTime alone, which equals also checks, so equal objects get equal hashes.
		return (int) this.startTime;
	}

	public String toString() {
		return "StreamInfo [" + startTime + ", " + lastTimestamp + ", " + count + ", " + totalBytes + "]";
	}
}
