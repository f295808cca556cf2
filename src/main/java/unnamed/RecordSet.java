/*
 * Holds a record set's properties in insertion order. toClassDefinition wraps them under the name
 * "RecordSet", and fromProperties copies a map into the given instance and returns that instance.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A record set, held as its properties.
 */
public final class RecordSet {

    public final Map<String, Object> properties = new LinkedHashMap<>();

    public static ClassDefinition toClassDefinition(final RecordSet recordSet) {
        return new ClassDefinition("RecordSet", recordSet.properties);
    }

    public static Object fromProperties(final RecordSet recordSet, final Map<String, Object> properties) {
        recordSet.properties.putAll(properties);
        return recordSet;
    }
}
