/*
 * Concrete data-entry result cell that keeps column, row and spans in its own fields. The
 * no-argument and two-argument constructors chain to the five-argument one, which gives position
 * (0,0), a span of 1 by 1 and a null value by default.
 */
package com.fr.report.cell;

/**
 * 填报结果单元格的默认实现, 自己保存位置.
 */
public class DefaultWriteCellElement extends AbstractWriteCellElement {
    private static final long serialVersionUID = 1L;

    protected int column;
    protected int row;
    protected int columnSpan = 1;
    /**
     * Spans start at 1, so a cell covers only its own slot until a caller widens it.
     */
    protected int rowSpan = 1;

    public DefaultWriteCellElement() {
        this(0, 0);
    }

    public DefaultWriteCellElement(int column, int row) {
        this(column, row, 1, 1, null);
    }

    public DefaultWriteCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        this.column = column;
        this.row = row;
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.value = value;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

}
