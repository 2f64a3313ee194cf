/*
 * Maps row positions for one deleted row: with index 3, row 3 gives -1 (deleted) and row 5 becomes
 * 4.
 */
package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;

/**
 * 删除一行: 调整其后的格子引用.
 */
public class RemoveRowMOD extends AbstractRowColumnMOD {
    public RemoveRowMOD(int index, DynamicUnitList sizeList) {
        super(index, sizeList);
    }

    protected boolean isRow() {
        return true;
    }

    protected int mod(int i) {
        return i == index ? -1 : (i > index ? i - 1 : i);
    }
}
