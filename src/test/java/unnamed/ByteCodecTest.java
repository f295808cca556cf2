package unnamed;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ByteCodecTest {

    @Test
    public void base64OfAKnownValueBothWays() {
        // An H.264 sequence parameter set as an SDP sprop-parameter-sets entry.
        final byte[] sps = { 0x67, 0x42, (byte) 0xC0, 0x1E, (byte) 0xD9, 0x00, (byte) 0xA0, 0x47, (byte) 0xFE, (byte) 0xC8 };
        assertEquals("Z0LAHtkAoEf+yA==", ByteCodec.encode(sps));
        assertArrayEquals(sps, ByteCodec.decode("Z0LAHtkAoEf+yA=="));
        assertNull(ByteCodec.decode("Z0L*"));

        // The table decoder, as the licence parser calls it: 4 symbols give 3 bytes.
        final byte[] decoded = new byte[9];
        ByteCodec.decode("xZ0LAHtkAoEf+yA".getBytes(StandardCharsets.US_ASCII), 1, 12, decoded, 0, ByteCodec.lookup(ByteCodec.table));
        assertArrayEquals(java.util.Arrays.copyOf(sps, 9), decoded);
    }
}
