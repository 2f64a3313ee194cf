/*
 * Iterates over the float elements of a result report whose top-left point lies inside a rectangle
 * of columns and rows. It yields clones moved so their distances count from the rectangle's
 * corner. The constructor turns the cell rectangle into FU bounds by summing column widths and row
 * heights, then looks one element ahead. Elements are not clipped: one that starts inside but
 * reaches past the edge is returned whole.
 */
package com.fr.io.core;

import com.fr.base.FRContext;
import com.fr.report.cell.FloatElement;
import com.fr.report.report.ResultECReport;
import com.fr.stable.unit.FU;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 报表中一个矩形区域(column, row, width, height)里的悬浮元素: 左上角在区域内的,
 * 位置换成相对于区域左上角的
 */
public class ExcelFloatIterator implements Iterator {

    private Iterator packeeIt;
    private long left;
    private long top;
    private long right;
    private long bottom;
    private FloatElement next;

    public ExcelFloatIterator(ResultECReport packee, int column, int row, int width, int height) {
        this.packeeIt = packee.floatIterator();
        // left is the total width of columns 0 to column-1, and right adds the widths of the
        // area's own columns; top and bottom work the same way over rows. Example: columns of 100,
        // 200 and 300 FU with column=1 and width=2 give left=100 and right=600.
        this.left = sumColumns(packee, 0, column);
        this.top = sumRows(packee, 0, row);
        this.right = left + sumColumns(packee, column, column + width);
        this.bottom = top + sumRows(packee, row, row + height);
        findNext();
    }

    private static long sumColumns(ResultECReport report, int from, int to) {
        long len = 0;
        for (int i = from; i < to; i++) {
            len += report.getColumnWidth(i).toFU();
        }
        return len;
    }

    private static long sumRows(ResultECReport report, int from, int to) {
        long len = 0;
        for (int i = from; i < to; i++) {
            len += report.getRowHeight(i).toFU();
        }
        return len;
    }

    private void findNext() {
        next = null;
        while (packeeIt != null && packeeIt.hasNext()) {
            Object obj = packeeIt.next();
            if (!(obj instanceof FloatElement)) {
                continue;
            }
            FloatElement fe = (FloatElement) obj;
            long x = fe.getLeftDistance().toFU();
            long y = fe.getTopDistance().toFU();
            // The test is half-open, so an element starting exactly on the right or bottom edge is
            // not part of this area.
            if (x < left || x >= right || y < top || y >= bottom) {
                continue;
            }
            try {
                // The element is cloned so the report's own element keeps its position; if cloning
                // fails, the error is logged and the element is skipped.
                next = (FloatElement) fe.clone();
                next.setLeftDistance(FU.getInstance(x - left));
                next.setTopDistance(FU.getInstance(y - top));
                return;
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public boolean hasNext() {
        return next != null;
    }

    public Object next() {
        if (next == null) {
            throw new NoSuchElementException();
        }
        FloatElement result = next;
        findNext();
        return result;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
