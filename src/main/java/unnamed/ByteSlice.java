package unnamed;

import java.io.Serializable;

/**
 * A view of the bytes data[offset, offset + length); the array is shared, never copied.
 */
public final class ByteSlice implements Serializable {

    private final static long serialVersionUID = 1L;

    public final byte[] data;
    public final int offset;
    public final int length;

    public ByteSlice(final byte[] data) {
        this(data, 0, data.length);
    }

    public ByteSlice(final byte[] data, final int offset, final int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    /** A slice over a new zeroed array of the given size. */
    public ByteSlice(final int size) {
        this(new byte[size]);
    }
}
