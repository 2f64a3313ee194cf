/*
 * Ad hoc grouped result column cell that stores the given column name as its cellIndex and adds no
 * other state.
 */
package com.fr.report.cell;

/**
 * 即席分析报表中分组后的结果列格子, 标识是列名.
 */
public class ADHOCFilterAndGroupResultCellElement extends ADHOCCellElement {
    private static final long serialVersionUID = 1L;

    public ADHOCFilterAndGroupResultCellElement(int column, int row, String columnName) {
        super(column, row, columnName);
    }
}
