package unnamed;

/**
 * Numbered tables of values already read or written. Reading uses 1 for objects, 2 for strings
 * and 3 for traits; writing uses 5, 6 and 7.
 */
public interface ReferenceTable {

    Object get(int table, int index);

    /** Returns -1 if the value is not in the table. */
    int indexOf(int table, Object value);

    /** Returns the new index. */
    int add(int table, Object value);

    int set(int table, int index, Object value);
}
