/*
 * Numbers class definitions by class name. add assigns sequential indexes, indexOf finds a
 * definition's index by its name, and get maps an index back to a name and returns the stored
 * definition.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class ClassReferenceTable implements ReferenceTable2 {

	private Map<String, Integer> nameToIndex = null;
	private Map<String, ClassDefinition> nameToDescriptor = null;
	private int nextIndex = 0;

	public ClassReferenceTable(final int capacity) {
		nameToIndex = new HashMap<String, Integer>(capacity);
		nameToDescriptor = new HashMap<String, ClassDefinition>(capacity);
	}

	public ClassReferenceTable() {
		this(16);
	}

	public void clear() {
		nextIndex = 0;
		nameToIndex.clear();
		nameToDescriptor.clear();
	}

	public Object get(final int index) {
		// get scans all entries linearly, so its cost grows with the number of classes.
		for (final Map.Entry<String, Integer> entry : nameToIndex.entrySet()) {
			if (index == entry.getValue().intValue()) {
				return nameToDescriptor.get(entry.getKey());
			}
		}
		return null;
	}

	public int indexOf(final Object object) {
		if (object instanceof ClassDefinition) {
			final ClassDefinition descriptor = (ClassDefinition) object;
			final Integer index = nameToIndex.get(descriptor.className);
			return index == null ? -1 : index.intValue();
		}
		return -1;
	}

	/**
	 * The index is consumed even when the object is not a ClassDefinition and nothing gets stored.
	 */
	public int add(final Object object) {
		return set(nextIndex++, object);
	}

	public int set(final int index, final Object object) {
		if (index < 0) {
			return index;
		}

		if (object instanceof ClassDefinition) {
			final ClassDefinition descriptor = (ClassDefinition) object;
			// A second definition with the same class name replaces the first and moves that name
			// to the new index.
			nameToIndex.put(descriptor.className, index);
			nameToDescriptor.put(descriptor.className, descriptor);
		}

		return index;
	}
}
