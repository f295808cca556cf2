/*
 * Maps the exact runtime class of a value to the integer type code used when writing it; the
 * lookup is a plain hash lookup on the Class object, so a subclass of a listed class, or a class
 * known only by its interface, gets null.
 */
package unnamed;

import java.util.Map;

/**
 * The type codes that Amf3Writer.writeValueTyped handles, by exact class.
 */
public final class TypeMarkerLookup {

    /**
     * Float and Double share code 7; Map.ofEntries rejects a class listed twice by throwing when
     * this class is first loaded.
     */
    private static final Map<Class<?>, Integer> CODES = Map.ofEntries(
        Map.entry(Boolean.class, 1),
        Map.entry(Byte.class, 2),
        Map.entry(Short.class, 3),
        Map.entry(Integer.class, 4),
        Map.entry(Long.class, 5),
        Map.entry(String.class, 6),
        Map.entry(Float.class, 7),
        Map.entry(Double.class, 7),
        Map.entry(boolean[].class, 11),
        Map.entry(byte[].class, 12),
        Map.entry(short[].class, 13),
        Map.entry(int[].class, 14),
        Map.entry(long[].class, 15),
        Map.entry(float[].class, 16),
        Map.entry(double[].class, 17),
        Map.entry(Undefined.class, 20),
        Map.entry(ByteSlice.class, 21),
        Map.entry(XmlText.class, 100),
        Map.entry(MixedArray.class, 101),
        Map.entry(ArrayCollection.class, 200),
        Map.entry(ObjectProxy.class, 201));

    /** Returns the code of the class, or null if it has none. */
    public static Integer lookup(final Class<?> type) {
        return CODES.get(type);
    }

    private TypeMarkerLookup() {
    }
}
