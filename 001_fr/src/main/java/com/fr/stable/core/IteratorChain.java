package com.fr.stable.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 把几个迭代器连成一个, 依次取完; null的迭代器当作空的
 */
public class IteratorChain implements Iterator {

    private final Iterator[] iterators;
    private int current = 0;

    public IteratorChain(Iterator[] iterators) {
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
        return iterators[current].next();
    }

    public void remove() {
        if (current >= iterators.length) {
            throw new IllegalStateException();
        }
        iterators[current].remove();
    }
}
