/*
 * Reads an array of byte slices as one stream: each slice gets its own SliceInputStream, and they
 * are read back to back in array order.
 */
package unnamed;

import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the slices one after another.
 */
public class MultiSliceInputStream extends SequenceInputStream {

    public MultiSliceInputStream(final ByteSlice[] slices) {
        // An empty array gives a stream that is at its end at once.
        super(Collections.enumeration(streams(slices)));
    }

    private static List<InputStream> streams(final ByteSlice[] slices) {
        final List<InputStream> streams = new ArrayList<>(slices.length);
        for (final ByteSlice slice : slices) {
            streams.add(new SliceInputStream(slice));
        }
        return streams;
    }
}
