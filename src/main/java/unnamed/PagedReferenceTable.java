/*
 * Stores objects in fixed-size arrays allocated on demand, so index i lives in page i / pageSize
 * at slot i % pageSize. With the default size of 16, index 37 is page 2, slot 5.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class PagedReferenceTable implements ReferenceTable2 {

	private final int pageSize;
	private List<Object[]> pages = null;
	private int nextIndex = 0;

	public PagedReferenceTable() {
		this(16);
	}

	public PagedReferenceTable(final int pageSize) {
		this.pageSize = pageSize;
		pages = new ArrayList<Object[]>(8);
	}

	public void clear() {
		nextIndex = 0;
		pages.clear();
	}

	public Object get(final int index) {
		final int page = index / pageSize;
		if (page < 0 || page >= pages.size()) {
			return null;
		}

		final Object[] objects = pages.get(page);
		if (objects == null) {
			return null;
		}

		return objects[index % pageSize];
	}

	/**
	 * Compares by identity, not equals, and stops at the first empty slot, so it assumes entries
	 * fill indexes from 0 without gaps.
	 */
	public int indexOf(final Object object) {
		final int pages = this.pages.size();

		for (int i = 0; i < pages; i++) {
			final Object[] objects = this.pages.get(i);
			for (int j = 0, objectsLength = objects.length; j < objectsLength; j++) {
				if (objects[j] == null) {
					return -1;
				}
				if (objects[j] == object) {
					return (pageSize * i) + j;
				}
			}
		}
		return -1;
	}

	public int add(final Object object) {
		return set(nextIndex++, object);
	}

	public int set(final int index, final Object object) {
		if (index < 0) {
			return index;
		}

		final int page = index / pageSize;
		// All pages up to the target are created together; skipped slots stay null and end
		// indexOf's search.
		while (page >= pages.size()) {
			pages.add(new Object[pageSize]);
		}
		// set leaves nextIndex alone, so a later add continues from its own counter.
		pages.get(page)[index % pageSize] = object;

		return index;
	}
}
