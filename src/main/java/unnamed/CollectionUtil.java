/*
 * Turns primitive arrays into lists of boxed values, and compares maps and lists by value so that
 * nested arrays match by content rather than identity.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Boxing of primitive arrays and value equality of lists and maps.
 */
public final class CollectionUtil {

    public static List<Object> asList(final boolean[] array) { return boxed(array); }

    public static List<Object> asList(final short[] array) { return boxed(array); }

    public static List<Object> asList(final int[] array) { return boxed(array); }

    public static List<Object> asList(final long[] array) { return boxed(array); }

    public static List<Object> asList(final float[] array) { return boxed(array); }

    public static List<Object> asList(final double[] array) { return boxed(array); }

    /**
     * Reflection lets one loop serve every primitive array type, with Array.get boxing each
     * element, so int[]{1, 2} becomes [1, 2] as Integers.
     */
    private static List<Object> boxed(final Object array) {
        final int length = Array.getLength(array);
        final List<Object> list = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            list.add(Array.get(array, i));
        }
        return list;
    }

    /** Null-safe; same keys, and values equal by Objects.deepEquals. */
    public static boolean mapsEqual(final Map<String, Object> a, final Map<String, Object> b) {
        // Two nulls are equal; a null and a non-null are not.
        if (a == null || b == null) {
            return a == b;
        }
        if (a.size() != b.size()) {
            return false;
        }
        for (final Map.Entry<String, Object> entry : a.entrySet()) {
            // The containsKey check is needed because b.get returns null for a missing key too:
            // {x=null} and {y=null} have the same size but must differ.
            if (!b.containsKey(entry.getKey()) || !Objects.deepEquals(entry.getValue(), b.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    /** Null-safe; same size, and elements equal in order by Objects.deepEquals. */
    public static boolean areEqual(final List<Object> a, final List<Object> b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            // deepEquals compares nested arrays element by element.
            if (!Objects.deepEquals(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }

    private CollectionUtil() {
    }
}
