/*
 * Chains several iterables into one iteration, switching to the next part's iterator when the
 * current one runs out.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;


/** Iterable wrapper which provides a single iterator for multiple iterables of the same type */
public final class ConcatIterable<T> implements Iterable<T> {
    
    private final Iterable<T>[] parts;
    
    
    public ConcatIterable(final Iterable<T> ... parts) {
        super();
        this.parts = parts;
    }
    
    
    @Override public Iterator<T> iterator() {
        return new ConcatIterator();
    }
    
    
    
    final class ConcatIterator implements Iterator<T> {
        
        private int i = 0;
        /**
         * Created along with the iterator, so an empty parts array makes iterator() fail with an
         * index error.
         */
        private Iterator<T> iter = parts[i].iterator();
        private boolean hasNext = true;
        private T o = null;
        
        
        /**
         * hasNext does the fetching: each call moves one element into o. Every next must therefore
         * follow exactly one hasNext, and a second hasNext in a row skips an element.
         */
        @Override public boolean hasNext() {
            while(!iter.hasNext()) {
                i++;
                if(i >= parts.length) {
                    o = null;
                    hasNext = false;
                    return false;
                }
                iter = parts[i].iterator();
            }
            o = iter.next();
            return true;
        }


        @Override public T next() {
            // Return the element fetched by hasNext()
            if(!hasNext) {
                throw new NoSuchElementException();
            }
            return o;
        }
        
        @Override public void remove() {
            throw new UnsupportedOperationException();
        }
        
    }
}
