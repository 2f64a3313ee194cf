/*
 * Identifies one cell of a workbook for dependency tracking by its sheet index and its cell
 * object.
 */
package com.fr.report.core.cal;

import com.fr.report.cell.CellElement;
import com.fr.stable.ColumnRow;
import java.io.Serializable;

/**
 * 关联关系中的一个格子: 所在报表的序号和格子本身.
 */
public class RelationElem implements Serializable {
    private int sheetIndex;
    private CellElement cell;

    public RelationElem(int sheetIndex, CellElement cell) {
        this.sheetIndex = sheetIndex;
        this.cell = cell;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public CellElement getCell() {
        return cell;
    }

    public boolean equals(Object o) {
        // Cells are compared by identity, not by position or value, so two distinct cell objects
        // at the same place are different elements.
        return o instanceof RelationElem && ((RelationElem) o).sheetIndex == sheetIndex && ((RelationElem) o).cell == cell;
    }

    public int hashCode() {
        // identityHashCode matches the identity comparison in equals, which keeps hashing
        // consistent with equality.
        return sheetIndex * 31 + System.identityHashCode(cell);
    }

    public String toString() {
        // The text is the sheet index, a colon, and then the cell's ColumnRow.
        return sheetIndex + ":" + ColumnRow.valueOf(cell.getColumn(), cell.getRow());
    }
}
