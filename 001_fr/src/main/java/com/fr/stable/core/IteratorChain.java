/*
 * Joins several iterators into one that yields every element of the first, then the second, and so
 * on, skipping null or already exhausted entries; remove goes to whichever iterator returned the
 * latest element.
 */
package com.fr.stable.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 把几个迭代器连成一个, 依次取完; null的迭代器当作空的
 */
public class IteratorChain implements Iterator {

    private final Iterator[] iterators;
    private int current = 0;
    private Iterator last = null;

    public IteratorChain(Iterator[] iterators) {
        // A null array gives an empty chain; otherwise the array is kept as given, not copied.
        this.iterators = iterators == null ? new Iterator[0] : iterators;
    }

    public boolean hasNext() {
        while (current < iterators.length) {
            if (iterators[current] != null && iterators[current].hasNext()) {
                return true;
            }
            current++;
        }
        return false;
    }

    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        last = iterators[current];
        return last.next();
    }

    public void remove() {
        if (last == null) {
            throw new IllegalStateException();
        }
        last.remove();
    }
}
