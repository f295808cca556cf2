package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/**
 * Base64 with the standard alphabet and '=' padding.
 */
public final class ByteCodec {

    /** The 64 symbols, in value order. */
    public static final byte[] table =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes(StandardCharsets.US_ASCII);

    /** The inverse of a symbol table: symbol byte to value, -1 for a byte that is no symbol. */
    public static byte[] lookup(final byte[] table) {
        final byte[] map = new byte[256];
        Arrays.fill(map, (byte) -1);
        for (int i = 0; i < table.length; i++) {
            map[table[i] & 0xFF] = (byte) i;
        }
        return map;
    }

    /**
     * Decodes srcLen symbols, four into three bytes, stopping a group at '='.
     *
     * @return the number of bytes written to dst.
     */
    public static int decode(final byte[] src, final int srcOff, final int srcLen, final byte[] dst, final int dstOff, final byte[] map) {
        int d = dstOff;
        for (int i = srcOff; i + 4 <= srcOff + srcLen; i += 4) {
            int bits = 0;
            int n = 0;
            while (n < 4 && src[i + n] != '=') {
                final int value = map[src[i + n] & 0xFF];
                if (value < 0) {
                    throw new IllegalArgumentException("Not a Base64 symbol: " + (char) src[i + n]);
                }
                bits |= value << (18 - 6 * n);
                n++;
            }
            for (int k = 0; k < n - 1; k++) {
                dst[d++] = (byte) (bits >> (16 - 8 * k));
            }
        }
        return d - dstOff;
    }

    /** Returns null if the text is not Base64. */
    public static byte[] decode(final String text) {
        try {
            return Base64.getDecoder().decode(text);
        } catch (final IllegalArgumentException e) {
            return null;
        }
    }

    public static String encode(final byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    private ByteCodec() {
    }
}
