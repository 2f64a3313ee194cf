/*
 * Axis adapter that lets column-splitting code treat rows and columns the same way: the row flag
 * fixed at construction decides which getters are read and in which order arguments are passed.
 */
package com.fr.report.cell;

/**
 * 分栏时按方向取格子的位置: 行分栏时主方向是行, 对向是列; 列分栏时相反.
 */
public class CellHelper {
    private boolean row;

    public CellHelper(boolean row) {
        this.row = row;
    }

    public int getIndex(CellElement ce) {
        return row ? ce.getRow() : ce.getColumn();
    }

    public int getOppositeIndex(CellElement ce) {
        return row ? ce.getColumn() : ce.getRow();
    }

    public int getSpan(CellElement ce) {
        return row ? ce.getRowSpan() : ce.getColumnSpan();
    }

    public int getOppositeSpan(CellElement ce) {
        return row ? ce.getColumnSpan() : ce.getRowSpan();
    }

    /**
     * 放到新位置的副本, 跨度不变.
     */
    public CellElement derive(CellElement ce, int oppositeIndex, int index) {
        return row ? ce.deriveCellElement(oppositeIndex, index) : ce.deriveCellElement(index, oppositeIndex);
    }

    /**
     * 放到新位置并改跨度的副本.
     */
    public CellElement derive(CellElement ce, int oppositeIndex, int index, int oppositeSpan, int span) {
        // Example with row true: derive(ce, 2, 5, 1, 3) calls deriveCellElement(2, 5, 1, 3),
        // giving column 2 and row 5; with row false the call becomes deriveCellElement(5, 2, 3,
        // 1).
        return row ? ce.deriveCellElement(oppositeIndex, index, oppositeSpan, span)
                : ce.deriveCellElement(index, oppositeIndex, span, oppositeSpan);
    }
}
