package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text and number helpers for byte streams; strings are standard UTF-8.
 */
public final class Ascii {

    public static final byte[] CRLF = { 13, 10 };

    /** Ends a row of a property file. */
    public static final byte[] newLine = { '\n' };

    /** The number of bytes writeUtf8 writes for the string. */
    public static int utf8Length(final String value) {
        return value.getBytes(StandardCharsets.UTF_8).length;
    }

    public static void writeUtf8(final OutputStream out, final String value) throws IOException {
        out.write(value.getBytes(StandardCharsets.UTF_8));
    }

    public static void writeUtf8(final DataOutput out, final String value) throws IOException {
        out.write(value.getBytes(StandardCharsets.UTF_8));
    }

    /** Reads exactly byteCount bytes as UTF-8; EOFException if the stream ends first. */
    public static String readUtf8(final InputStream in, final int byteCount) throws IOException {
        final byte[] bytes = in.readNBytes(byteCount);
        if (bytes.length < byteCount) {
            throw new EOFException();
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static String read(final DataInput in, final int byteCount) throws IOException {
        final byte[] bytes = new byte[byteCount];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Reads 8 bytes, high byte first, as ExtendedDataOutput.writeLong writes them. */
    public static long readLong(final InputStream in) throws IOException {
        final byte[] bytes = in.readNBytes(8);
        if (bytes.length < 8) {
            throw new EOFException();
        }
        long value = 0;
        for (final byte b : bytes) {
            value = value << 8 | (b & 0xFF);
        }
        return value;
    }

    private Ascii() {
    }
}
