package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Header map that iterates in insertion order; putting an existing key replaces its value in
 * place.
 */
public class ArrayMap<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1L;

    public ArrayMap() {
        super(8);
    }

    public ArrayMap(final Map<? extends K, ? extends V> map) {
        super(map);
    }
}
