/*
 * Iterates over the non-null cells from each son box element's result iterator, box by box, as one
 * flat sequence. The position is kept as i, the box index, and j, the number of cells already
 * returned from that box. Each step rebuilds the box's iterator and skips j non-null cells, so a
 * box with n cells costs O(n²) in total.
 */
package com.fr.web.core.service;

import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.cal.BoxElement;
import com.fr.report.core.cal.BoxElementBox;

import java.util.Iterator;

public class BoxCeIterator implements Iterator {

    private BoxElement[]   parBEs;
    private AnalyCellElement  next;
    private int			   i = 0;
    private int            j = 0;

    public BoxCeIterator(BoxElementBox beb) {
        parBEs = beb.getSonBoxElement();
        // Prefetches the first cell so that hasNext can simply test next.
        findNext();
    }

    public boolean hasNext() {
        return next != null;
    }

    public Object next() {
        return nextCell();
    }
    
    public AnalyCellElement nextCell() {
        AnalyCellElement result = next;
        findNext();
        return result;
    }

    /**
     * Example: boxes A=[a1, null, a2], B=null, C=[c1] give a1 (j=1), then a2 (a1 skipped, j=2). A
     * is then exhausted, so j resets to 0 and i moves on. B is skipped, c1 is returned, and
     * finally next becomes null.
     */
    private void findNext() {
        for ( ; i < parBEs.length; i++) {
            BoxElement parBE = parBEs[i];
            if (parBE == null) {
                continue;
            }
            Iterator cell_it = parBE.getResultBoxIterator();
            int k = 0;
            while (cell_it.hasNext()) {
                AnalyCellElement parCell = (AnalyCellElement)cell_it.next();
                if ( parCell != null) {
                    if (k++ < j) {
                        continue;
                    }
                    next = parCell;                        
                    j++;
                    // Returning from inside the loop keeps i on the current box, so the next call
                    // resumes there.
                    return ;
                }
            }
            j = 0;
        }
        next = null;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

}
