/*
 * Ad hoc calculation cell that keeps colName for itself and passes colIndex to its parent; the
 * three-argument constructor uses the same string for both.
 */
package com.fr.report.cell;

/**
 * 即席分析报表中的计算格子(汇总, 计算列), 记住它算的是哪一列.
 */
public class ADHOCCalCellElement extends ADHOCCellElement {
    private static final long serialVersionUID = 1L;

    private String colName;

    public ADHOCCalCellElement(int column, int row, String colName) {
        this(column, row, colName, colName);
    }

    public ADHOCCalCellElement(int column, int row, String colName, String colIndex) {
        super(column, row, colIndex);
        this.colName = colName;
    }

    public String getColName() {
        return colName;
    }
}
