/*
 * Media packet backed by one ByteSlice. The code is the slice's first byte masked to 0-255 unless
 * a code is passed in, and the size is the slice length.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SingleMediaData extends MediaData {

	private final static long serialVersionUID = 1L;
	public final int firstByte;
	public final ByteSlice buffer;
	
	public SingleMediaData(int index, ByteSlice buffer) {
		super(index);
		this.buffer = buffer;
		this.firstByte = buffer.data[buffer.offset] & 0xff;
	}
	
	public SingleMediaData(int index, byte[] buffer) {
		this(index, new ByteSlice(buffer));
	}
	
	public SingleMediaData(int index, long timestamp, ByteSlice buffer) {
		super(index, timestamp);
		this.buffer = buffer;
		this.firstByte = buffer.data[buffer.offset] & 0xff;
	}
	
	public SingleMediaData(ByteSlice buffer) {
		// Index and timestamp both start at 0, so the packet counts as synced.
		this(0, 0, buffer);
	}
	
	public SingleMediaData(int index, long timestamp, int firstByte, ByteSlice buffer) {
		super(index, timestamp);
		this.buffer = buffer;
		this.firstByte = firstByte;
	}

	@Override
	public int getSize() {
		return this.buffer.length;
	}
	
	@Override
	public int getCode() {
		return this.firstByte;
	}
	
	@Override
	public InputStream openStream() throws IOException {
		return new SliceInputStream(this.buffer);
	}
	
	@Override
	public int writeTo(OutputStream output, int offset, int length) throws IOException {
		// Writes at most what remains after offset. With a 100-byte slice, offset 30 and length
		// 100, it writes 70 bytes and returns 70.
		int len = Math.min(this.buffer.length - offset, length);
		output.write(this.buffer.data, this.buffer.offset + offset, len);
		return len;
	}
}
