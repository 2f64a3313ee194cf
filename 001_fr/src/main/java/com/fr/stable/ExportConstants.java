/*
 * The limits are powers of two: 2^16 rows by 2^8 columns for xls, 2^20 rows by 2^14 columns for
 * xlsx.
 */
package com.fr.stable;

/**
 * 导出Excel时的行列上限
 */
public class ExportConstants {

    /**
     * Excel 97-2003(xls)的最大行数和列数
     */
    public static final int MAX_ROWS = 65536;
    public static final int MAX_COLS = 256;

    /**
     * Excel 2007(xlsx)的最大行数和列数
     */
    public static final int MAX_ROWS_2007 = 1048576;
    public static final int MAX_COLS_2007 = 16384;

    private ExportConstants() {
    }
}
