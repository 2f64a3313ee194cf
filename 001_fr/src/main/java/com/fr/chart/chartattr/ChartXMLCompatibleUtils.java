/*
 * Converts settings read from older chart XML into default condition attributes on a condition
 * collection. The default attribute set is created when missing.
 */
package com.fr.chart.chartattr;

import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.chartglyph.ConditionAttr;
import com.fr.chart.chartglyph.ConditionCollection;

/**
 * 读旧版本图表XML时的兼容处理
 */
public class ChartXMLCompatibleUtils {

    private ChartXMLCompatibleUtils() {
    }

    /**
     * 旧版本用"不显示线"或"不显示标记"表示的设置, 改成默认条件属性中的无线型或空标记
     *
     * @param collection 条件属性集合
     * @param isLine     true为线, false为标记
     */
    public static void changeAttrNone(ConditionCollection collection, boolean isLine) {
        // A plot without a condition collection has nothing to convert, so it is left alone.
        if (collection == null) {
            return;
        }
        ConditionAttr defaultAttr = collection.getDefaultAttr();
        if (defaultAttr == null) {
            defaultAttr = new ConditionAttr();
            collection.setDefaultAttr(defaultAttr);
        }
        if (isLine) {
            // The old style is removed by class before the new one is added, so only one line
            // style (or one marker type below) remains afterwards.
            defaultAttr.remove(AttrLineStyle.class);
            defaultAttr.addDataSeriesCondition(new AttrLineStyle(0));
        } else {
            defaultAttr.remove(AttrMarkerType.class);
            defaultAttr.addDataSeriesCondition(new AttrMarkerType("NullMarker"));
        }
    }
}
