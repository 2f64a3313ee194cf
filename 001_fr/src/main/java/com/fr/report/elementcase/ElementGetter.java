/*
 * Declares read access to a laid-out grid: iterators over cells, over one row and over float
 * elements, row and column counts, FU sizes, and page attributes.
 */
package com.fr.report.elementcase;

import com.fr.page.ReportPageAttrProvider;
import com.fr.report.cellcase.CellElementCaseGetter;
import com.fr.stable.unit.FU;
import java.util.Iterator;

/**
 * 可按行遍历单元格, 取行高列宽和悬浮元素的网格(报表或分好的页).
 */
public interface ElementGetter extends CellElementCaseGetter {
    Iterator cellIterator();

    Iterator getRow(int rowIndex);

    Iterator floatIterator();

    int getColumnCount();

    int getRowCount();

    FU getColumnWidth(int column);

    FU getRowHeight(int row);

    ReportPageAttrProvider getReportPageAttr();
}
