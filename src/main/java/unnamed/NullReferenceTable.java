package unnamed;

/**
 * A table that keeps nothing, so no value is ever written or read as a reference.
 */
public final class NullReferenceTable implements ReferenceTable2 {

    public void clear() {
    }

    public Object get(final int index) {
        return null;
    }

    public int indexOf(final Object value) {
        return -1;
    }

    public int add(final Object value) {
        return -1;
    }

    public int set(final int index, final Object value) {
        return -1;
    }
}
