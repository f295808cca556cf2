/*
 * Adapts any OutputStream into a DataOutput, passing every write straight to the wrapped stream
 * with no buffering of its own. Multi-byte numbers are split big-endian, most significant byte
 * first, and floats and doubles go out as their raw IEEE 754 bit patterns. Because it also extends
 * OutputStream, the AMF3 writer can cast it to OutputStream when it hands it to an object output.
 */
package unnamed;

import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A data output which writes to an underlying stream.
 */
public final class ExtendedDataOutput extends OutputStream implements DataOutput
{
    /** The output stream. */
    private final OutputStream out;

    /**
     * Creates a new extended data output based on an output stream.
     *
     * @param out The output stream.
     */
    public ExtendedDataOutput(final OutputStream out) { this.out = out; }

    /**
     * Masks to the low eight bits before forwarding, so any int, negative byte values included,
     * becomes exactly one byte.
     */
    @Override
    public void write(final int b) throws IOException { this.out.write((byte) (b & 0xff)); }

    @Override
    public void write(final byte[] data, final int offset, final int length) throws IOException { this.out.write(data, offset, length); }

    @Override
    public void flush() throws IOException { this.out.flush(); }

    @Override
    public void writeBoolean(final boolean value) throws IOException { this.out.write(value ? 1 : 0); }

    @Override
    public void writeByte(final int value) throws IOException { this.out.write(value); }

    @Override
    public void writeBytes(final String value) throws IOException
    {
        // Extract the low-order bytes from each character in the string, and write them to the underlying stream.
        for (int i = 0, l = value.length(); i < l; ++i)
        {
            // Each char is cut to its low byte and then masked by write, so U+00E9 writes 0xE9 and
            // U+0141 writes 0x41; higher bits are lost.
            write((byte) value.charAt(i));
        }
    }

    @Override
    public void writeChar(final int v) throws IOException
    {
        this.out.write((v >> 8) & 0xff);
        this.out.write((v >> 0) & 0xff);
    }

    @Override
    public void writeChars(final String s) throws IOException
    {
        for (int i = 0, l = s.length(); i < l; ++i)
        {
            final char c = s.charAt(i);
            this.out.write((c >> 8) & 0xff);
            this.out.write((c >> 0) & 0xff);
        }
    }

    /**
     * Sends the IEEE 754 bit pattern through writeLong, so 1.0 becomes 0x3FF0000000000000 and is
     * written as 3F F0 followed by six zero bytes.
     */
    @Override
    public void writeDouble(final double v) throws IOException { writeLong(Double.doubleToLongBits(v)); }

    @Override
    public void writeFloat(final float v) throws IOException { writeInt(Float.floatToIntBits(v)); }

    @Override
    public void writeInt(final int v) throws IOException
    {
        // Big-endian order: 0x01020304 writes the bytes 01, 02, 03, 04 in that order.
        this.out.write((v >> 24) & 0xff);
        this.out.write((v >> 16) & 0xff);
        this.out.write((v >> 8) & 0xff);
        this.out.write((v >> 0) & 0xff);
    }

    @Override
    public void writeLong(final long v) throws IOException
    {
        this.out.write((int) ((v >> 56) & 0xff));
        this.out.write((int) ((v >> 48) & 0xff));
        this.out.write((int) ((v >> 40) & 0xff));
        this.out.write((int) ((v >> 32) & 0xff));
        this.out.write((int) ((v >> 24) & 0xff));
        this.out.write((int) ((v >> 16) & 0xff));
        this.out.write((int) ((v >> 8) & 0xff));
        this.out.write((int) ((v >> 0) & 0xff));
    }

    @Override
    public void writeShort(final int v) throws IOException
    {
        this.out.write((v >> 8) & 0xff);
        this.out.write((v >> 0) & 0xff);
    }

    /**
     * The length prefix is the UTF-8 byte count, not the char count, and the encoded bytes go
     * straight to the wrapped stream rather than through this object's write methods.
     */
    @Override
    public void writeUTF(final String value) throws IOException
    {
        // Write the 2-byte length of the string.
        writeShort(Ascii.utf8Length(value));

        // Write the UTF-8 bytes of the string.
        Ascii.writeUtf8(this.out, value);
    }
}
