/*
 * Wraps a list under a fixed type name, and equality compares the wrapped lists through
 * CollectionUtil.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ArrayCollection {

	public static final String ARRAY_COLLECTION_TYPE = "flex.messaging.io.ArrayCollection";

	public final List<Object> source;

	public ArrayCollection() {
		this(null);
	}

	public ArrayCollection(final List<Object> source) {
		// A null argument is replaced by a new empty ArrayList, so source is never null.
		this.source = source == null ? new ArrayList<Object>() : source;
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		if (!(obj instanceof ArrayCollection)) {
			return false;
		}

		final ArrayCollection lhs = this;
		final ArrayCollection rhs = (ArrayCollection) obj;

		return CollectionUtil.areEqual(lhs.source, rhs.source);
	}

	@Override
	public int hashCode() {
		// A constant hash keeps equal instances hashing alike whatever the list comparison does,
		// though every instance then collides in hash tables.
		return 0;
	}
}
