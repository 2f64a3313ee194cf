/*
 * Result grid that adds row and column index arrays to ElementCaseBlockImplement. The setters
 * store the caller's array itself and the getters return it without copying. clone deep-copies
 * both arrays, so element changes in the copy do not reach the original.
 */
package com.fr.report.block;

import com.fr.report.cell.CellElementCaseCreator;

/**
 * 结果报表的网格. 记录结果的每一行(列)来自模板的哪一行(列).
 */
public class ResultElementCaseBlockImplement extends ElementCaseBlockImplement {
    private static final long serialVersionUID = 1L;

    private int[] rowMappingArray;
    private int[] columnMappingArray;

    public ResultElementCaseBlockImplement(CellElementCaseCreator creator) {
        super(creator);
    }

    public int[] getRowMappingArray() {
        return rowMappingArray;
    }

    public void setRowMappingArray(int[] rowMappingArray) {
        this.rowMappingArray = rowMappingArray;
    }

    public int[] getColumnMappingArray() {
        return columnMappingArray;
    }

    public void setColumnMappingArray(int[] columnMappingArray) {
        this.columnMappingArray = columnMappingArray;
    }

    public Object clone() throws CloneNotSupportedException {
        ResultElementCaseBlockImplement cloned = (ResultElementCaseBlockImplement) super.clone();
        // A null array stays null in the clone, because super.clone copies the field as it is.
        if (rowMappingArray != null) {
            cloned.rowMappingArray = rowMappingArray.clone();
        }
        if (columnMappingArray != null) {
            cloned.columnMappingArray = columnMappingArray.clone();
        }
        return cloned;
    }
}
