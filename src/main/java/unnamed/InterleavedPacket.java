/*
 * Describes one interleaved binary frame as a slice of a byte array plus its channel number; the
 * array is stored as given, not copied.
 */
package unnamed;

public final class InterleavedPacket {
  public final int channel;
  public final byte[] data;
  public final int offset;
  public final int length;

  public InterleavedPacket(int channel, byte[] data, int offset, int length) {
    this.channel = channel;
    this.data = data;
    this.offset = offset;
    this.length = length;
  }

  public InterleavedPacket(byte[] data, int offset, int length) {
    // A channel of -1 marks a packet built without a channel; writeInterleavedFrame would store it
    // as the byte 0xFF.
    this.channel = -1;
    this.data = data;
    this.offset = offset;
    this.length = length;
  }
}
