/*
 * Maps column positions for one deleted column: with index 3, column 3 gives -1 (deleted) and
 * column 5 becomes 4.
 */
package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;

/**
 * 删除一列: 调整其后的格子引用.
 */
public class RemoveColumnMOD extends AbstractRowColumnMOD {
    public RemoveColumnMOD(int index, DynamicUnitList sizeList) {
        super(index, sizeList);
    }

    protected boolean isRow() {
        return false;
    }

    protected int mod(int i) {
        return i == index ? -1 : (i > index ? i - 1 : i);
    }
}
