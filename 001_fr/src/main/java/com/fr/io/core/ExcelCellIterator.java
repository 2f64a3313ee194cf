/*
 * Iterates over the cells of a result report that fall inside a rectangle given by column, row,
 * width and height. Each yielded cell is derived with coordinates relative to the rectangle's
 * top-left corner and spans clipped to the rectangle. The iterator keeps one cell looked ahead:
 * the constructor and each next call run findNext, so hasNext only checks that field.
 */
package com.fr.io.core;

import com.fr.report.cell.CellElement;
import com.fr.report.report.ResultECReport;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 报表中一个矩形区域(column, row, width, height)里的单元格, 坐标换成相对于区域左上角的,
 * 跨出区域的合并单元格截到区域内
 */
public class ExcelCellIterator implements Iterator {

    private Iterator packeeIt;
    private int column;
    private int row;
    private int width;
    private int height;
    private CellElement next;

    public ExcelCellIterator(ResultECReport packee, int column, int row, int width, int height) {
        // intersect narrows the source to candidates, but derive still clips each one, and items
        // that are not CellElements are skipped.
        this.packeeIt = packee.intersect(column, row, width, height);
        this.column = column;
        this.row = row;
        this.width = width;
        this.height = height;
        findNext();
    }

    private void findNext() {
        // Cleared first so that an exhausted source leaves hasNext false.
        next = null;
        while (packeeIt != null && packeeIt.hasNext()) {
            Object obj = packeeIt.next();
            if (obj instanceof CellElement) {
                next = derive((CellElement) obj);
                if (next != null) {
                    return;
                }
            }
        }
    }

    private CellElement derive(CellElement ce) {
        int c1 = Math.max(ce.getColumn(), column);
        int r1 = Math.max(ce.getRow(), row);
        // A span below 1 counts as 1, so an unmerged cell still covers one column. Example: a cell
        // at column 3 spanning 4, with the area at column 5 and width 10, gives c1=5 and
        // c2=min(7,15)=7, which becomes a derived cell at relative column 0 spanning 2.
        int c2 = Math.min(ce.getColumn() + Math.max(ce.getColumnSpan(), 1), column + width);
        int r2 = Math.min(ce.getRow() + Math.max(ce.getRowSpan(), 1), row + height);
        // An empty overlap drops the cell, and findNext moves on to the next candidate.
        if (c2 <= c1 || r2 <= r1) {
            return null;
        }
        return ce.deriveCellElement(c1 - column, r1 - row, c2 - c1, r2 - r1);
    }

    public boolean hasNext() {
        return next != null;
    }

    public Object next() {
        if (next == null) {
            throw new NoSuchElementException();
        }
        CellElement result = next;
        findNext();
        return result;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
