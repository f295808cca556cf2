package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An object proxy holding a map of properties.
 */
public final class ObjectProxy
{
    /** The externalized name of the remote type. */
    public static final String CLASS_NAME = "flex.messaging.io.ObjectProxy";

    /** The properties of the object proxy. */
    public final Map<String, Object> properties;

    /** Constructs a new instance. */
    public ObjectProxy() { this(null); }

    /** Constructs a new instance using the specified properties. */
    public ObjectProxy(final Map<String, Object> properties) { this.properties = (properties == null) ? new LinkedHashMap<>() : properties; }

    /**
     * Determines whether this instance and another specified object have the same value.
     *
     * @param obj The object to compare to this instance.
     *
     * @return <code>true</code> if the <code>obj</code> parameter is this instance, or is an <code>ObjectProxy</code> object
     * that has the value, otherwise, <code>false</code>.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof ObjectProxy)) return false;

        // Because hashCode is always 0, equal proxies share a hash code whatever mapsEqual
        // compares; every proxy lands in the same hash bucket.
        return CollectionUtil.mapsEqual(this.properties, ((ObjectProxy) obj).properties);
    }

    /**
     * Returns the hash code for this instance.
     *
     * @return Always 0.
     */
    @Override
    public int hashCode()
    {
        // A constant hash code, independent of the property map.
        return 0;
    }
}
