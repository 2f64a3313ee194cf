/*
 * Shifts row positions for one inserted row: with index 3, row 3 becomes 4 and row 2 stays.
 */
package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;

/**
 * 插入一行: 调整其后的格子引用.
 */
public class InsertRowMOD extends AbstractRowColumnMOD {
    public InsertRowMOD(int index, DynamicUnitList sizeList) {
        super(index, sizeList);
    }

    protected boolean isRow() {
        return true;
    }

    protected int mod(int i) {
        return i >= index ? i + 1 : i;
    }
}
