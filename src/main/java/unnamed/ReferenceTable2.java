package unnamed;

/**
 * A single table of values with their indexes.
 */
public interface ReferenceTable2 {

    void clear();

    Object get(int index);

    /** Returns -1 if the value is not in the table. */
    int indexOf(Object value);

    /** Returns the new index. */
    int add(Object value);

    int set(int index, Object value);
}
