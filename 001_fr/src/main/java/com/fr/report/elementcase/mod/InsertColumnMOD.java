/*
 * Shifts column positions for one inserted column: with index 3, column 3 becomes 4 and column 2
 * stays.
 */
package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;

/**
 * 插入一列: 调整其后的格子引用.
 */
public class InsertColumnMOD extends AbstractRowColumnMOD {
    public InsertColumnMOD(int index, DynamicUnitList sizeList) {
        super(index, sizeList);
    }

    protected boolean isRow() {
        return false;
    }

    protected int mod(int i) {
        return i >= index ? i + 1 : i;
    }
}
