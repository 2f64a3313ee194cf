/*
 * Static helpers that read row heights and column widths from an ElementGetter grid. They build
 * size lists, sum totals in FU, measure page content and map a floating element's corners onto
 * cells. Both corner methods share locate, which walks rows or columns from index 0, adding up
 * sizes until the distance falls inside one.
 */
package com.fr.report;

import com.fr.base.DynamicUnitList;
import com.fr.base.Formula;
import com.fr.page.ClippedPageProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.elementcase.ElementGetter;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import java.awt.Point;
import java.util.Iterator;

/**
 * 报表网格的行高列宽计算.
 */
public final class ReportHelper {
    private ReportHelper() {
    }

    /**
     * 网格各行的行高(按网格自己给出的行高, 比如隐藏的行为 0).
     */
    public static DynamicUnitList getRowHeightList(ElementGetter report) {
        // Each call builds a new list from the report's current heights.
        return createRowHeightList(report);
    }

    public static DynamicUnitList getColumnWidthList(ElementGetter report) {
        return createColumnWidthList(report);
    }

    /**
     * 新建一个行高列表, 长度为行数.
     */
    public static DynamicUnitList createRowHeightList(ElementGetter report) {
        int count = report.getRowCount();
        // DynamicUnitList gets the default height and the row count, and each row index is then
        // set to the report's own height.
        DynamicUnitList list = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT, count);
        for (int i = 0; i < count; i++) {
            list.set(i, report.getRowHeight(i));
        }
        return list;
    }

    public static DynamicUnitList createColumnWidthList(ElementGetter report) {
        int count = report.getColumnCount();
        DynamicUnitList list = new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH, count);
        for (int i = 0; i < count; i++) {
            list.set(i, report.getColumnWidth(i));
        }
        return list;
    }

    public static UNIT getTotalRowHeight(ElementGetter report) {
        // Summed in FU as a long; a grid with no rows gives a total of zero.
        long total = 0;
        for (int i = 0, count = report.getRowCount(); i < count; i++) {
            total += report.getRowHeight(i).toFU();
        }
        return FU.getInstance(total);
    }

    public static UNIT getTotalColumnWidth(ElementGetter report) {
        long total = 0;
        for (int i = 0, count = report.getColumnCount(); i < count; i++) {
            total += report.getColumnWidth(i).toFU();
        }
        return FU.getInstance(total);
    }

    /**
     * 一页内容的宽和高: 各块右下角的最大值.
     */
    public static UNIT[] getReportPageContentSize(ReportPageProvider reportPage) {
        long width = 0;
        long height = 0;
        ClippedPageProvider[] pages = reportPage.getPages();
        // A null page array gives a size of 0 by 0. For example, pages at x offset 0 with width
        // 300 and at x offset 300 with width 200 give a width of 500.
        for (int i = 0; pages != null && i < pages.length; i++) {
            width = Math.max(width, pages[i].getOffsetX().toFU() + pages[i].getActualWidth().toFU());
            height = Math.max(height, pages[i].getOffsetY().toFU() + pages[i].getActualHeight().toFU());
        }
        return new UNIT[]{FU.getInstance(width), FU.getInstance(height)};
    }

    /**
     * 清掉报表中公式的计算结果, 重算时不会用到上次的结果.
     */
    public static void clearFormulaResult(ElementGetter report) {
        Iterator it = report.cellIterator();
        while (it.hasNext()) {
            Object value = ((CellElement) it.next()).getValue();
            if (value instanceof Formula) {
                ((Formula) value).setResult(null);
            }
        }
    }

    /**
     * 悬浮元素左上角所在的格子(列, 行).
     */
    public static Point calculateStartColumnAndRowOfFloatElement(ElementGetter report, FloatElement floatElement) {
        // Only the index part of locate is used here; the offset inside the cell is dropped.
        return new Point((int) locate(report, floatElement.getLeftDistance().toFU(), true)[0],
                (int) locate(report, floatElement.getTopDistance().toFU(), false)[0]);
    }

    /**
     * 悬浮元素右下角所在的格子(列, 行), 以及右下角离这个格子左边和上边的距离.
     *
     * @return {Point(列, 行), 离格子左边的距离(UNIT), 离格子上边的距离(UNIT)}
     */
    public static Object[] calculateLastColumnAndRowOfFloatElement(ElementGetter report, FloatElement floatElement) {
        // The right edge is left plus width, so an element at left 50 with width 100 is located at
        // distance 150; the bottom edge is found the same way.
        long[] column = locate(report, floatElement.getLeftDistance().toFU() + floatElement.getWidth().toFU(), true);
        long[] row = locate(report, floatElement.getTopDistance().toFU() + floatElement.getHeight().toFU(), false);
        return new Object[]{new Point((int) column[0], (int) row[0]), FU.getInstance(column[1]), FU.getInstance(row[1])};
    }

    /**
     * 距离落在第几列(行), 以及离这列(行)起点的距离. 超出已有的列(行)时按默认宽高往后数.
     */
    private static long[] locate(ElementGetter report, long distance, boolean column) {
        long start = 0;
        int index = 0;
        while (true) {
            long size = column ? report.getColumnWidth(index).toFU() : report.getRowHeight(index).toFU();
            // With column widths of 100 and 200 FU, a distance of 250 fails at index 0 and
            // succeeds at index 1, returning {1, 150}. A distance of exactly 100 lands in column 1
            // with offset 0. Zero-size lines inside the grid are skipped, and past the end a zero
            // or negative size stops the loop.
            if (distance < start + size || (size <= 0 && index > (column ? report.getColumnCount() : report.getRowCount()))) {
                return new long[]{index, distance - start};
            }
            start += size;
            index++;
        }
    }
}
