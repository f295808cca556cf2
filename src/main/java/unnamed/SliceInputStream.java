package unnamed;

import java.io.ByteArrayInputStream;

/**
 * Reads the bytes of a slice.
 */
public class SliceInputStream extends ByteArrayInputStream {

    public SliceInputStream(final ByteSlice slice) {
        super(slice.data, slice.offset, slice.length);
    }
}
