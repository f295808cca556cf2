/*
 * Abstract media packet with a position index and a timestamp, both -1 when unset. Subclasses
 * supply the size, the code and access to the payload through openStream and writeTo.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public abstract class MediaData implements Serializable {
	
	private final static long serialVersionUID = 1L;
	public int index = -1;
	public long timestamp = -1;
	
	public MediaData() { }
	
	public MediaData(int index) {
		this.index = index;
	}

	public MediaData(int index, long timestamp) {
		this.index = index;
		this.timestamp = timestamp;
	}
	
	/**
	 * True when the int index equals the long timestamp. MediaStreamInfo.recordPacket uses this to
	 * choose its synced branch.
	 */
	public boolean isSynced() {
		return index == timestamp;
	}
	
	public abstract int getSize();

	public abstract int getCode();

	public abstract InputStream openStream() throws IOException;

	public abstract int writeTo(OutputStream out, int offset, int length) throws IOException;

	@Override
	public String toString() {
		return "MediaData [" + getSize() + " " + index + " " + timestamp + "]";
	}
}
