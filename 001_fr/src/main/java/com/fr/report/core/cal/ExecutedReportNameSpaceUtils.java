/*
 * Turns a plain column-row range into a {column, row, width, height} area. WHOLE is used for a
 * side that is not given, and an Integer.MAX_VALUE marker is returned for ranges that cannot be
 * placed.
 */
package com.fr.report.core.cal;

import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;

/**
 * 在计算后的报表中解析格子引用.
 */
public final class ExecutedReportNameSpaceUtils {
    /**
     * 没有给出列(或行)时用的跨度, 表示整行(或整列).
     */
    private static final int WHOLE = Integer.MAX_VALUE / 2;

    private ExecutedReportNameSpaceUtils() {
    }

    /**
     * 把 A1, A1:B3 这样的引用变成区域 {列, 行, 宽, 高}. 带层次坐标或过滤条件的引用在结果中无法确定,
     * 返回第一个数是 Integer.MAX_VALUE 的数组.
     */
    public static int[] dealWithColumnRowRange(ColumnRowRange range) {
        ColumnRowLiteral from = range.getFrom();
        ColumnRowLiteral to = range.getTo();
        if (from == null || !isPlain(from) || (to != null && !isPlain(to))) {
            return new int[]{Integer.MAX_VALUE, 0, 0, 0};
        }
        ColumnRow fromCR = from.getTargetColumnRow();
        ColumnRow toCR = to == null ? fromCR : to.getTargetColumnRow();
        // Example: A1:B3 gives columns 0 to 1 and rows 0 to 2, so {0, 0, 2, 3}; B3:A1 gives the
        // same, and a lone A1 gives {0, 0, 1, 1}.
        int[] columns = span(fromCR.getColumn(), toCR.getColumn());
        int[] rows = span(fromCR.getRow(), toCR.getRow());
        return new int[]{columns[0], rows[0], columns[1], rows[1]};
    }

    private static boolean isPlain(ColumnRowLiteral literal) {
        return literal.getTargetColumnRow() != null
                && ArrayUtils.isEmpty(literal.getLocationDims())
                && literal.getFilter() == null;
    }

    /**
     * 起点和长度. 负数表示没有给出.
     */
    private static int[] span(int a, int b) {
        // A negative value at either end means that dimension was not given, so the area starts at
        // 0 and spans WHOLE.
        if (a < 0 || b < 0) {
            return new int[]{0, WHOLE};
        }
        return new int[]{Math.min(a, b), Math.abs(a - b) + 1};
    }
}
