/*
 * Lets layout code read one axis of an ElementCase without branching. The constructor flag picks
 * rows or columns, and each getter returns that axis's size list or count, or the other axis's
 * count.
 */
package com.fr.report.cellcase;

import com.fr.base.DynamicUnitList;
import com.fr.report.elementcase.ElementCase;

/**
 * 分栏时按方向取网格的行高(列宽)和行(列)数.
 */
public class CellElementCaseHelper {
    private boolean row;

    public CellElementCaseHelper(boolean row) {
        this.row = row;
    }

    public DynamicUnitList getSizeList(ElementCase elementCase) {
        return row ? elementCase.getRowHeightList_DEC() : elementCase.getColumnWidthList_DEC();
    }

    public int getUnitSize(ElementCase elementCase) {
        return row ? elementCase.getRowCount() : elementCase.getColumnCount();
    }

    public int getOppoUnitSize(ElementCase elementCase) {
        return row ? elementCase.getColumnCount() : elementCase.getRowCount();
    }
}
