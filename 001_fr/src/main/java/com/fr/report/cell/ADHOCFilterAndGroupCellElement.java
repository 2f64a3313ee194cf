/*
 * Ad hoc data column cell whose constructor stores the given column name as its cellIndex.
 */
package com.fr.report.cell;

/**
 * 即席分析报表中可过滤和分组的数据列格子, 标识是列名.
 */
public class ADHOCFilterAndGroupCellElement extends ADHOCCellElement {
    private static final long serialVersionUID = 1L;

    public ADHOCFilterAndGroupCellElement(int column, int row, String columnName) {
        super(column, row, columnName);
    }
}
