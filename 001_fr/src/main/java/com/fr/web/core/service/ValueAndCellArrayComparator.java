/*
 * A singleton comparator that orders ValueAndCellArray objects by value through
 * ComparatorUtils.compare. The shared NULL object can stand in as a value and is turned back into
 * a real null before comparing.
 */
package com.fr.web.core.service;

import com.fr.general.ComparatorUtils;

import java.util.Comparator;

/**
 * Comparator of ValueAndCellArray
 */
public class ValueAndCellArrayComparator implements Comparator {
    private final static ValueAndCellArrayComparator sc = new ValueAndCellArrayComparator();

    private ValueAndCellArrayComparator() {
    }

    public static ValueAndCellArrayComparator getInstance() {
        return sc;
    }

    public int compare(Object o1, Object o2) {
        // If either argument is not a ValueAndCellArray, the pair compares equal and 0 is
        // returned.
        if (((o1 instanceof ValueAndCellArray)) && (o2 instanceof ValueAndCellArray)) {
            Object vobj1 = ((ValueAndCellArray) o1).getValue();
            // An identity check, so only the shared NULL instance is mapped to null.
            if (vobj1 == NULL) {
                vobj1 = null;
            }
            Object vobj2 = ((ValueAndCellArray) o2).getValue();
            if (vobj2 == NULL) {
                vobj2 = null;
            }

            return ComparatorUtils.compare(vobj1, vobj2);
        }

        return 0;
    }

    /**
     * Its toString gives "NULL", so the marker prints readably.
     */
    public final static NULL NULL = new NULL();

    private static class NULL {
        public String toString() {
            return "NULL";
        }
    }
}
