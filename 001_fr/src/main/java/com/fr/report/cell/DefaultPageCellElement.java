/*
 * Concrete page result cell that keeps column, row and spans in its own fields. Each shorter
 * constructor chains to the five-argument one, so the defaults are position (0,0), a span of 1 by
 * 1 and a null value.
 */
package com.fr.report.cell;

/**
 * 分页结果单元格的默认实现, 自己保存位置.
 */
public class DefaultPageCellElement extends AbstractPageCellElement {
    private static final long serialVersionUID = 1L;

    protected int column;
    protected int row;
    /**
     * Spans start at 1, so a cell covers only its own slot unless a caller widens it.
     */
    protected int columnSpan = 1;
    protected int rowSpan = 1;

    public DefaultPageCellElement() {
        this(0, 0);
    }

    public DefaultPageCellElement(int column, int row) {
        this(column, row, null);
    }

    public DefaultPageCellElement(int column, int row, Object value) {
        this(column, row, 1, 1, value);
    }

    public DefaultPageCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        this.column = column;
        this.row = row;
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.value = value;
    }

    /**
     * 复制另一个单元格的位置, 值, 样式, 超链, 显示和分页属性.
     */
    public DefaultPageCellElement(CellElement cell) {
        // Only position, spans, value, style, hyperlink group, display attribute and page
        // attribute are taken from the source; page-break info and any other source attributes are
        // not carried over.
        this(cell.getColumn(), cell.getRow(), cell.getColumnSpan(), cell.getRowSpan(), cell.getValue());
        setStyle(cell.getStyle());
        setNameHyperlinkGroup(cell.getNameHyperlinkGroup());
        setCellGUIAttr(cell.getCellGUIAttr());
        setCellPageAttr(cell.getCellPageAttr());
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
