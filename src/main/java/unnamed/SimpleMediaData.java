/*
 * Payload-free media record that keeps only the index, timestamp, size and code, for example as a
 * snapshot of another MediaData made through the copying constructor. Its stream and write methods
 * throw UnsupportedOperationException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public final class SimpleMediaData extends MediaData implements Serializable {
	
	private final static long serialVersionUID = 1L;
	private int size = 0;
	private int code = 0;
	
	public SimpleMediaData() { }
	
	public SimpleMediaData(MediaData mediaData) {
		this(mediaData.index, mediaData.timestamp, mediaData.getSize(), mediaData.getCode());
	}

	public SimpleMediaData(int index, long timestamp, int size, int code) {
		super(index, timestamp);
		this.size = size;
		this.code = code;
	}
	
	@Override
	public int getSize() {
		return this.size;
	}
	
	@Override
	public int getCode() {
		return this.code;
	}
	
	@Override
	public InputStream openStream() throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int writeTo(OutputStream output, int offset, int length) throws IOException {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public int hashCode() {
		// Built from the timestamp alone, which equals also compares, so equal objects share a
		// hash.
		return (int) timestamp;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (o == this)
			return true;
		// Accepts any MediaData and compares the four values through the getters, so a snapshot's
		// equals returns true for the packet it was copied from.
		if (!(o instanceof MediaData))
			return false;
		MediaData that = (MediaData) o;
		if (this.index != that.index)
			return false;
		if (this.timestamp != that.timestamp)
			return false;
		if (this.getCode() != that.getCode())
			return false;
		if (this.getSize() != that.getSize())
			return false;
		return true;
	}
}
