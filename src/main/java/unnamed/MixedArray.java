package unnamed;

import java.util.List;
import java.util.Map;

/**
 * An AMF3 array with both keyed and dense parts.
 */
public final class MixedArray {

    public final Map<String, Object> properties;
    public final List<Object> elements;

    public MixedArray(final Map<String, Object> properties, final List<Object> elements) {
        this.properties = properties;
        this.elements = elements;
    }
}
