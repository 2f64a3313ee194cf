/*
 * A static factory for default condition attributes. getColor picks a palette colour by index,
 * cycling through the palette. createConditionAttr maps an attribute class to a new instance,
 * using the index for colour and marker type. Classes it does not handle give null, so callers
 * must check the result.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.DataSeriesCondition;

import java.awt.Color;

/**
 * 条件属性集合中既没有匹配的条件, 默认属性中也没有时, 按系列序号和配色生成条件属性的默认值.
 */
public class ConditionAttrFactory {

    /**
     * 没有指定配色时用的默认配色
     */
    public static final Color[] DEFAULT_COLORS = new Color[]{
            new Color(99, 178, 238), new Color(118, 218, 145), new Color(248, 203, 127),
            new Color(248, 149, 136), new Color(124, 214, 207), new Color(145, 146, 171),
            new Color(120, 152, 225), new Color(239, 166, 102), new Color(237, 221, 134),
            new Color(153, 135, 206)
    };

    private ConditionAttrFactory() {
    }

    /**
     * 第index个系列(或分类)的颜色, 按配色循环取
     */
    public static Color getColor(int index, Color[] colors) {
        // A null or empty palette falls back to DEFAULT_COLORS.
        Color[] palette = colors == null || colors.length == 0 ? DEFAULT_COLORS : colors;
        // The modulo cycles through the palette: index 12 with the 10 default colours gives colour
        // 2.
        return palette[Math.abs(index) % palette.length];
    }

    /**
     * 生成targetClass类型的条件属性的默认值
     *
     * @param targetClass 条件属性的类型
     * @param index       系列(或分类)序号, 决定颜色和标记
     * @param colors      配色, 为null时用默认配色
     * @return 条件属性, 该类型没有默认值时为null
     */
    public static DataSeriesCondition createConditionAttr(Class targetClass, int index, Color[] colors) {
        // Classes are compared by identity, so a subclass of one of these attributes falls through
        // to null.
        if (targetClass == AttrColor.class) {
            return new AttrColor(getColor(index, colors));
        } else if (targetClass == AttrBackground.class) {
            return new AttrBackground(ColorBackground.getInstance(getColor(index, colors)));
        } else if (targetClass == AttrAlpha.class) {
            return new AttrAlpha();
        } else if (targetClass == AttrBorder.class) {
            return new AttrBorder();
        } else if (targetClass == AttrLineStyle.class) {
            return new AttrLineStyle();
        } else if (targetClass == AttrMarkerType.class) {
            // The marker type is derived from the index through MarkerFactory.
            return new AttrMarkerType(MarkerFactory.markerIndex2String(index));
        } else if (targetClass == AttrAxisPosition.class) {
            // The default axis position is the string "LEFT".
            return new AttrAxisPosition("LEFT");
        } else if (targetClass == AttrContents.class) {
            return new AttrContents();
        }
        return null;
    }
}
