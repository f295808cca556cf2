/*
 * Bundles eight numbered sub-tables behind one interface. Every method forwards to tables[table],
 * so a table number outside 0 to 7 throws ArrayIndexOutOfBoundsException.
 */
package unnamed;

public final class DefaultReferenceTables implements ReferenceTable {

	private static final ReferenceTable2 nullTable = new NullReferenceTable();

	private ReferenceTable2[] tables = null;

	public DefaultReferenceTables() {
		this(true);
	}

	/**
	 * The flag governs tables 1, 2, 3, 5, 6 and 7, while tables 0 and 4 are always paged. When the
	 * flag is false, those six slots all share the single static NullReferenceTable instance.
	 * Table 6 matches objects by equality and table 7 by class name.
	 */
	public DefaultReferenceTables(final boolean cacheStringReferences) {
		tables = new ReferenceTable2[8];

		tables[0] = new PagedReferenceTable();
		tables[1] = cacheStringReferences ? new PagedReferenceTable() : nullTable;
		tables[2] = cacheStringReferences ? new PagedReferenceTable() : nullTable;
		tables[3] = cacheStringReferences ? new PagedReferenceTable() : nullTable;
		tables[4] = new PagedReferenceTable();
		tables[5] = cacheStringReferences ? new PagedReferenceTable() : nullTable;
		tables[6] = cacheStringReferences ? new ObjectReferenceTable() : nullTable;
		tables[7] = cacheStringReferences ? new ClassReferenceTable() : nullTable;
	}

	public void clearAll() {
		// Clears every slot, so the shared static null table is cleared once per slot that holds
		// it.
		for (final ReferenceTable2 table : tables) {
			table.clear();
		}
	}

	public void clearTable(final int table) {
		tables[table].clear();
	}

	public Object get(final int table, final int index) {
		return tables[table].get(index);
	}

	public int indexOf(final int table, final Object value) {
		return tables[table].indexOf(value);
	}

	public int add(final int table, final Object value) {
		return tables[table].add(value);
	}

	public int set(final int table, final int index, final Object value) {
		return tables[table].set(index, value);
	}
}
