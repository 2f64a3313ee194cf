/*
 * Builds every cell style for table results once in the constructor, then hands them out by
 * lookup. Body styles come from createStyle, which sets the alternating background and a one-pixel
 * border. Dimension styles add left or right alignment, and number styles add right alignment and
 * a grouped decimal format. Summary styles are made per depth level from SUM_COLORS in bold,
 * centered for headers and right-aligned with the number format for totals. Getters never build
 * styles, so callers share the same instances.
 */
package com.fr.bi.report.data.target.style;

import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.report.cell.cellattr.CellGUIAttr;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;

/**
 * 分组表、明细表结果单元格的样式：隔行变色，数值右对齐并按千分位显示
 */
public class BITableStyle {

    private static final Color ODD_COLOR = new Color(0xF2, 0xF4, 0xF7);

    private static final Color EVEN_COLOR = Color.WHITE;

    private static final Color BORDER_COLOR = new Color(0xD4, 0xDA, 0xDD);

    /**
     * [是否数值][是否奇数行]
     */
    private Style[][] dimensionStyles = new Style[2][2];

    /**
     * [是否奇数行]
     */
    private Style[] numberStyles = new Style[2];

    /**
     * 汇总行的背景色，层次越深颜色越浅
     */
    private static final Color[] SUM_COLORS = {new Color(0xC9, 0xD3, 0xDE), new Color(0xD9, 0xE1, 0xEA), new Color(0xE6, 0xEC, 0xF2)};

    /**
     * One attribute object, returned as-is to every caller.
     */
    private CellGUIAttr cellAttr = new CellGUIAttr();

    private Style[] sumStringStyles = new Style[SUM_COLORS.length];

    private Style[] totalStyles = new Style[SUM_COLORS.length];

    public BITableStyle() {
        for (int number = 0; number < 2; number++) {
            for (int odd = 0; odd < 2; odd++) {
                // Index 1 means numeric (right-aligned) or odd row; index 0 means text
                // (left-aligned) or even row.
                dimensionStyles[number][odd] = createStyle(odd == 1)
                        .deriveHorizontalAlignment(number == 1 ? Style.RIGHT : Style.LEFT);
            }
        }
        for (int odd = 0; odd < 2; odd++) {
            // Pattern #,##0.## shows thousands separators and at most two decimals, e.g. 1234.567
            // is shown as 1,234.57.
            numberStyles[odd] = createStyle(odd == 1)
                    .deriveHorizontalAlignment(Style.RIGHT)
                    .deriveFormat(new DecimalFormat("#,##0.##"));
        }
        // One pair of styles per SUM_COLORS entry, so the number of levels follows that array's
        // length.
        for (int level = 0; level < SUM_COLORS.length; level++) {
            Style sumStyle = Style.getInstance()
                    .deriveBackground(ColorBackground.getInstance(SUM_COLORS[level]))
                    .deriveBorder(1, BORDER_COLOR, 1, BORDER_COLOR, 1, BORDER_COLOR, 1, BORDER_COLOR)
                    .deriveFRFont(Style.getInstance().getFRFont().applyStyle(Font.BOLD));
            sumStringStyles[level] = sumStyle.deriveHorizontalAlignment(Style.CENTER);
            totalStyles[level] = sumStyle.deriveHorizontalAlignment(Style.RIGHT).deriveFormat(new DecimalFormat("#,##0.##"));
        }
    }

    private static int levelIndex(int styleLevel) {
        // Clamps the level into the array range: with three colors, -1 maps to 0 and 5 maps to 2.
        return Math.max(0, Math.min(styleLevel, SUM_COLORS.length - 1));
    }

    /**
     * @param styleLevel 汇总所在的层次
     * @return 汇总表头的样式
     */
    public Style getXSumStringCellStyle(int styleLevel) {
        return sumStringStyles[levelIndex(styleLevel)];
    }

    /**
     * @param value      汇总值，可以为null
     * @param styleLevel 汇总所在的层次
     * @return 汇总值的样式
     */
    public Style getXTotalCellStyle(Number value, int styleLevel) {
        // Chosen by the clamped level alone, so every total at one level shares one style.
        return totalStyles[levelIndex(styleLevel)];
    }

    private static Style createStyle(boolean odd) {
        return Style.getInstance()
                .deriveBackground(ColorBackground.getInstance(odd ? ODD_COLOR : EVEN_COLOR))
                .deriveBorder(1, BORDER_COLOR, 1, BORDER_COLOR, 1, BORDER_COLOR, 1, BORDER_COLOR);
    }

    /**
     * @param isNumber 单元格的值是数值
     * @param odd      奇数行
     * @return 维度值、表头的样式
     */
    public Style getDimensionCellStyle(boolean isNumber, boolean odd) {
        // Each boolean maps to an array index, 1 for true and 0 for false.
        return dimensionStyles[isNumber ? 1 : 0][odd ? 1 : 0];
    }

    /**
     * @param value 指标值，可以为null
     * @param odd   奇数行
     * @return 指标值的样式
     */
    public Style getNumberCellStyle(Number value, boolean odd) {
        return numberStyles[odd ? 1 : 0];
    }

    public CellGUIAttr getCellAttr() {
        return cellAttr;
    }
}
