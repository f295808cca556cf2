package unnamed;

/**
 * Array helpers; the callers size the destination arrays.
 */
public final class ArrayUtils {

    public static <T> boolean contains(final T[] array, final T value) {
        return indexOf(array, value) >= 0;
    }

    /** Compares with equals; -1 if absent. */
    public static <T> int indexOf(final T[] array, final T value) {
        for (int i = 0; i < array.length; i++) {
            if (value == null ? array[i] == null : value.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }

    /** Compares with ==; -1 if absent. */
    public static <T> int indexOfIdentity(final T[] array, final T value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /** Copies src into dst, puts value at dst[src.length] and returns dst. */
    public static <T> T[] append(final T[] dst, final T[] src, final T value) {
        System.arraycopy(src, 0, dst, 0, src.length);
        dst[src.length] = value;
        return dst;
    }

    /** Copies src without its element at index into dst and returns dst. */
    public static <T> T[] removeAt(final T[] dst, final T[] src, final int index) {
        System.arraycopy(src, 0, dst, 0, index);
        System.arraycopy(src, index + 1, dst, index, src.length - index - 1);
        return dst;
    }

    private ArrayUtils() {
    }
}
