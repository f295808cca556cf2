/*
 * Keeps a two-way map between objects and indexes keyed by equals and hashCode, so equal objects
 * share one lookup entry.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class ObjectReferenceTable implements ReferenceTable2 {

	private Map<Object, Integer> objectToIndex = null;
	private Map<Integer, Object> indexToObject = null;
	private int nextIndex = 0;

	public ObjectReferenceTable() {
		objectToIndex = new HashMap<Object, Integer>(32);
		indexToObject = new HashMap<Integer, Object>(32);
	}

	public void clear() {
		nextIndex = 0;
		objectToIndex.clear();
		indexToObject.clear();
	}

	public Object get(final int index) {
		return indexToObject.get(index);
	}

	public int indexOf(final Object object) {
		final Integer index = objectToIndex.get(object);
		return index == null ? -1 : index.intValue();
	}

	public int add(final Object object) {
		return set(nextIndex++, object);
	}

	public int set(final int index, final Object object) {
		if (index < 0) {
			return index;
		}

		// Adding an object equal to an earlier one points indexOf at the new index, while get
		// still returns an entry at the old index too.
		objectToIndex.put(object, index);
		indexToObject.put(index, object);

		return index;
	}
}
