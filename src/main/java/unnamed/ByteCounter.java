package unnamed;

import java.io.OutputStream;
import java.nio.BufferOverflowException;

/**
 * Measures what is written to it, keeping the bytes in its buffer. A write past the buffer's end
 * throws BufferOverflowException, so that the caller can retry with a larger buffer.
 */
public final class ByteCounter extends OutputStream {
  
  private final byte[] buffer;
  private final int offset;
  private final int limit;
  private int count = 0;
  
  public ByteCounter(final byte[] buffer) {
    this(buffer, 0, buffer.length);
  }
  
  public ByteCounter(final ByteSlice slice) {
    this(slice.data, slice.offset, slice.length);
  }
  
  private ByteCounter(final byte[] buffer, final int offset, final int limit) {
    this.buffer = buffer;
    this.offset = offset;
    this.limit = limit;
  }
  
  public int getCount() {
    return count;
  }
  
  @Override
  public void write(final int b) {
    if (count >= limit) {
      throw new BufferOverflowException();
    }
    buffer[offset + count++] = (byte) b;
  }
  
  @Override
  public void write(final byte[] b, final int off, final int len) {
    if (len > limit - count) {
      throw new BufferOverflowException();
    }
    System.arraycopy(b, off, buffer, offset + count, len);
    count += len;
  }
  
}
