/*
 * Static iterable helpers: addAll copies every element into the given collection and returns that
 * same collection, and count walks an iterable to its end to count its elements.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;


public final class CollectionUtils {
    
    
    public static <T> Collection<T> addAll(Collection<T> c, Iterable<T> it) {
        Iterator<T> i = it.iterator();
        while(i.hasNext()) {
            c.add(i.next());
        }
        return c;
    }
    
    
    public static int count(final Iterable<?> it) {
        int count = 0;
        Iterator<?> i = it.iterator();
        while(i.hasNext()) {
            count++;
            i.next();
        }
        return count;
    }
    
    
    
    private CollectionUtils() {
    }
}
