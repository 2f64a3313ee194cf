/*
 * Contract for computed result cells: page-break info plus flags that tell whether the cell acts
 * as a writer cell or a view cell.
 */
package com.fr.report.cell;

import com.fr.report.cell.cellattr.BrokenCellInfo;

/**
 * 计算结果中的单元格.
 */
public interface ResultCellElement extends CellElement {
    BrokenCellInfo getBrokenCellInfo();

    void setBrokenCellInfo(BrokenCellInfo info);

    /**
     * 是否是填报单元格(带填报控件).
     */
    boolean isWriter();

    /**
     * 是否是带查看控件的单元格.
     */
    boolean isView();
}
