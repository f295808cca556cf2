package unnamed;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.RandomAccess;

/**
 * A list that capture threads append to while the event thread reads it. Appends are
 * synchronized; get, size and the iterator take no lock and never throw
 * ConcurrentModificationException. Items are never removed.
 */
public final class SafeList<E> extends AbstractList<E> implements RandomAccess, Serializable
{
    private static final long serialVersionUID = 1L;

    /* A full array is replaced by a larger copy; an item is stored before the size counts it. */
    private volatile Object[] items = new Object[16];
    private volatile int size = 0;

    public SafeList()
    {
        super();
    }

    @Override
    public synchronized boolean add(final E item)
    {
        Object[] array = this.items;
        if(this.size == array.length)
        {
            array = Arrays.copyOf(array, array.length * 2);
            this.items = array;
        }
        array[this.size] = item;
        this.size = this.size + 1;
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(final int index)
    {
        // the size is read before the array, so the array holds every counted item
        if(index < 0 || index >= this.size) throw new IndexOutOfBoundsException("Index: " + index);
        return (E) this.items[index];
    }

    @Override
    public int size()
    {
        return this.size;
    }
}
