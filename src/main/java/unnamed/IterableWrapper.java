/*
 * Wraps an iterator as an Iterable; iterator() returns the same instance each time, so only one
 * traversal sees the elements.
 */
package unnamed;

import java.util.Iterator;


/** Iterable wrapper for iterator classes */
public final class IterableWrapper<T> implements Iterable<T> {
    
    
    private final Iterator<T> iterator;
    
    public IterableWrapper(final Iterator<T> iterator) {
        super();
        this.iterator = iterator;
    }
    
    @Override public Iterator<T> iterator() {
        return this.iterator;
    }
    
    
    
}
