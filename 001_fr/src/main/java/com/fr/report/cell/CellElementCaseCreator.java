package com.fr.report.cell;

/**
 * 网格中需要新格子时(读 XML, 设置没有格子的位置的值)用它创建.
 */
public interface CellElementCaseCreator {
    CellElement createCellElement();
}
