/*
 * Position contract: an element sits at a column and row and covers columnSpan by rowSpan grid
 * slots.
 */
package com.fr.report.cell;

/**
 * 占据网格中一块区域(行,列,跨行,跨列)的元素.
 */
public interface Cell extends Elem {
    int getColumn();

    void setColumn(int column);

    int getRow();

    void setRow(int row);

    int getColumnSpan();

    void setColumnSpan(int columnSpan);

    int getRowSpan();

    void setRowSpan(int rowSpan);
}
