package unnamed;

public final class ByteArrayUtils {

    /** Returns a copy with the same content. */
    public static byte[] copy(final byte[] data) {
        return data.clone();
    }

    private ByteArrayUtils() {
    }
}
