/*
 * Checks that two IteratorChain objects built over fresh iterators of the same two lists yield the
 * same elements in the same order. testChain fills two lists with three strings each, builds both
 * chains and hands them to the private equals helper.
 */
package com.fr.stable.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;
import junit.framework.TestCase;

public class IteratorChainTest extends TestCase {

    public void testChain() {
        Object o11 = "o11";
        Object o12 = "o12";
        Object o13 = "o13";

        Object[] o1 = new Object[]{o11, o12, o13};

        Object o21 = "o21";
        Object o22 = "o22";
        Object o23 = "o23";

        Object[] o2 = new Object[]{o21, o22, o23};

        List l1 = new ArrayList();

        for(int i = 0, len = o1.length; i < len; i++) {
            l1.add(o1[i]);
        }

        List l2 = new ArrayList();

        for(int i = 0, len = o2.length; i < len; i++) {
            l2.add(o2[i]);
        }

        IteratorChain chain1 = new IteratorChain(new Iterator[]{l1.iterator(), l2.iterator()});
        IteratorChain chain2 = new IteratorChain(new Iterator[]{l1.iterator(), l2.iterator()});

        Assert.assertEquals(true, equals(chain1, chain2));
    }

    /**
     * A null iterator is treated as empty. Elements are compared by reference, which holds here
     * because both chains walk the same list objects and return the very same String instances.
     */
    private boolean equals(Iterator it1, Iterator it2) {
        if(it1 == null) {
            it1 = Collections.EMPTY_LIST.iterator();
        }

        if(it2 == null) {
            it2 = Collections.EMPTY_LIST.iterator();
        }

        boolean hasNext1 = it1.hasNext();
        boolean hasNext2 = it2.hasNext();

        while(hasNext1 && hasNext2) {
            if(it1.next() != it2.next()) {
                return false;
            }

            hasNext1 = it1.hasNext();
            hasNext2 = it2.hasNext();
        }

        // Reached once either side runs out, so the result is true only when both ended together;
        // six elements against five gives false.
        return hasNext1 == hasNext2;
    }
}
