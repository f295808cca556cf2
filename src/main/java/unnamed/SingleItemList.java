/*
 * A list holding at most one item: add replaces the held item and returns true, size is 0 or 1
 * depending on whether the item is null, and each iterator copies the item when created.
 */
package unnamed;

import java.util.AbstractList;
import java.util.Iterator;


/** Implementation of a {@link java.util.List} type which can only hold a single item */
public final class SingleItemList<T> extends AbstractList<T> {
    

    private T item = null;
    
    public SingleItemList() {
        super();
    }
    
    
    /**
     * Ignores index and returns the item, or null when empty.
     */
    @Override public T get(int index) {
        return item;
    }
    
    
    @Override public Iterator<T> iterator() {
        return new SingleItemIterator<T>(item);
    }
    
    
    @Override public int size() {
        return item == null ? 0 : 1;
    }

    
    /**
     * Adding null empties the list.
     */
    @Override public boolean add(T anItem) {
        item = anItem;
        return true;
    }

    
    /**
     * Yields the captured item once, then reports no more.
     */
    final class SingleItemIterator<T> implements Iterator<T> {
        
        private T item = null;

        public SingleItemIterator(T item) {
            super();
            this.item = item;
        }
        
        @Override public boolean hasNext() {
            return item != null;
        }


        @Override public T next() {
            T retVal = item;
            item = null;
            return retVal;
        }
        
        @Override public void remove() {
            throw new UnsupportedOperationException();
        }
        
    }
}
