/*
 * Media packet whose payload is split across several ByteSlices. The size is the sum of their
 * lengths, the code is the first payload byte, and reads and writes walk the slices in order.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MultiMediaData extends MediaData {

	private final static long serialVersionUID = 1L;
	public final int firstByte;
	public final ByteSlice[] buffers;
	
	public MultiMediaData(int index, long timestamp, int firstByte, ByteSlice[] buffers) {
		super(index, timestamp);
		this.firstByte = firstByte;
		this.buffers = buffers;
	}
	
	public MultiMediaData(int index, long timestamp, ByteSlice[] buffers) {
		// Requires at least one slice, with a byte at its offset. That byte, masked to 0-255,
		// becomes the code.
		this(index, timestamp, buffers[0].data[buffers[0].offset] & 0xff, buffers);
	}

	@Override
	public int getSize() {
		int len = 0;
		
		for (ByteSlice buf : this.buffers) {
			len += buf.length;
		}
		
		return len;
	}
	
	@Override
	public int getCode() {
		return this.firstByte;
	}
	
	@Override
	public InputStream openStream() throws IOException {
		return new MultiSliceInputStream(this.buffers);
	}

	@Override
	public int writeTo(OutputStream output, int offset, int length) throws IOException {
		int skip = 0;
		int pos = 0;
		
		for (ByteSlice buf : this.buffers) {
			// Trace for slices of 10, 10 and 10 bytes with offset 15 and length 8: the first slice
			// is skipped whole, 5 bytes come from position 5 of the second, and 3 come from the
			// start of the third.
			if (skip < offset) {
				int len = skip + buf.length - offset;
				if (len <= 0) {
					skip += buf.length;
				} else {
					len = Math.min(len, length - pos);
					output.write(buf.data, buf.offset + offset - skip, len);
					skip = offset;
					pos += len;
					if (pos == length)
						return length;
				}
			} else {
				int len = Math.min(buf.length, length - pos);
				output.write(buf.data, buf.offset, len);
				pos += len;
				if (pos == length)
					return length;
			}
		}
		
		return length;
	}
}
