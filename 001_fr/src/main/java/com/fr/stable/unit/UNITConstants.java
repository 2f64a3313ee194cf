/*
 * Shared FU lengths used as defaults for row height and column width and as the tolerance when
 * positions are compared. DELTA's 38100 FU equals one 96 dpi pixel as OLDPIX defines it.
 */
package com.fr.stable.unit;

/**
 * 常用的长度
 */
public class UNITConstants {

    /**
     * 缺省的行高(19像素)
     */
    public static final FU DEFAULT_ROW_HEIGHT = FU.getInstance(FU.DEFAULT_HEIGHT);

    /**
     * 缺省的列宽(72像素)
     */
    public static final FU DEFAULT_COL_WIDTH = FU.getInstance(FU.DEFAULT_WIDTH);

    /**
     * 比较位置时允许的误差(1像素)
     */
    public static final FU DELTA = FU.getInstance(38100L);

    private UNITConstants() {
    }
}
