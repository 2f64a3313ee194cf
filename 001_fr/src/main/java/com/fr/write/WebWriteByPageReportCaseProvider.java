/*
 * Converts between row numbers and indexes, counts the pages, and tells which page holds a given
 * cell.
 */
package com.fr.write;

import com.fr.stable.ColumnRow;

/**
 * 分页填报的报表: 报表的行分到若干页.
 */
public interface WebWriteByPageReportCaseProvider {
    int getTotalPage();

    /**
     * 格子在第几页.
     */
    int getCellPage(ColumnRow columnRow);

    int getRowByIdx(int idx);

    int getIdxByRow(int row);
}
