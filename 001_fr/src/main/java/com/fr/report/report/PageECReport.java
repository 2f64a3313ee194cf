/*
 * A paged cell result report whose result cells can be added, with or without override, and
 * removed either by object or by column and row.
 */
package com.fr.report.report;

import com.fr.report.cell.ResultCellElement;

/**
 * 单元格式的分页结果报表.
 */
public interface PageECReport extends PageReport, ResultECReport {
    void addCellElement(ResultCellElement cell);

    void addCellElement(ResultCellElement cell, boolean override);

    boolean removeCellElement(ResultCellElement cell);

    ResultCellElement removeResultCellElement(int column, int row);
}
