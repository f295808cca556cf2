package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An AMF3 typed object: its class name and its members, in order.
 */
public final class ClassDefinition {

    public final String className;
    public Map<String, Object> properties;

    public ClassDefinition(final String className) {
        this(className, new LinkedHashMap<>());
    }

    public ClassDefinition(final String className, final Map<String, Object> properties) {
        this.className = className;
        this.properties = properties;
    }
}
