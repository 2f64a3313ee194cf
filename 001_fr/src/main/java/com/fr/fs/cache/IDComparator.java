/*
 * Singleton comparator that orders Long keys by numeric value, reducing the long difference to -1,
 * 0 or 1 so that the long subtraction result is never returned as an int.
 */
package com.fr.fs.cache;

import java.util.Comparator;

public class IDComparator implements Comparator {
    
    private static IDComparator SC = new IDComparator();
    private IDComparator() {
    }
    
    public static IDComparator getInstance() {
        return SC;
    }
    
    public int compare(Object o1, Object o2) {
        long v = ((Long)o1).longValue() - ((Long)o2).longValue();
        if(v > 0L) {
            return 1;
        } else if(v == 0L) {
            return 0;
        } else {
            return -1;
        }
    }

}
