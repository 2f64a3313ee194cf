/*
 * Declares a computed grid whose mapping arrays give, for each result row or column, its template
 * origin.
 */
package com.fr.report.elementcase;

import com.fr.report.cell.ResultCellElement;

/**
 * 计算结果的单元格网格. 行列映射数组记录结果中的每一行(列)来自模板的哪一行(列).
 */
public interface ResultElementCase extends ElementCase {
    ResultCellElement getResultCellElement(int column, int row);

    int[] getRowMappingArray();

    int[] getColumnMappingArray();
}
