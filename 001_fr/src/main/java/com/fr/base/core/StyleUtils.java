package com.fr.base.core;

import com.fr.base.Style;
import com.fr.general.FRFont;

/**
 * 样式的修改工具.
 */
public class StyleUtils {

    private StyleUtils() {
    }

    /**
     * 换成指定字号的样式, 字体其它属性不变
     *
     * @param style 样式
     * @param size  字号(磅)
     * @return 新样式
     */
    public static Style setReportFontSize(Style style, float size) {
        FRFont font = style.getFRFont();
        return style.deriveFRFont(font.applySize(size));
    }
}
