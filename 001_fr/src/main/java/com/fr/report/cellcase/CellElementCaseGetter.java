/*
 * Gives a grid's column widths and row heights in FU by index.
 */
package com.fr.report.cellcase;

import com.fr.stable.unit.FU;

/**
 * 可取行高列宽的网格.
 */
public interface CellElementCaseGetter {
    FU getColumnWidth(int column);

    FU getRowHeight(int row);
}
