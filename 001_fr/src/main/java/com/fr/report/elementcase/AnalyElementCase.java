/*
 * Declares the grid of analysis-result cells, adding typed lookup, add and removal of
 * AnalyCellElement by column and row to ResultElementCase.
 */
package com.fr.report.elementcase;

import com.fr.report.cell.AnalyCellElement;

/**
 * 数据分析结果的单元格网格.
 */
public interface AnalyElementCase extends ResultElementCase {
    AnalyCellElement getAnalyCellElement(int column, int row);

    void addCellElement(AnalyCellElement cell);

    void addCellElement(AnalyCellElement cell, boolean override);

    boolean removeCellElement(AnalyCellElement cell);

    AnalyCellElement removeAnalyCellElement(int column, int row);
}
