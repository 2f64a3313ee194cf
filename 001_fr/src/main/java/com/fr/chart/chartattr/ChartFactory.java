/*
 * Puts default line and marker conditions on a radar plot, creating the condition collection and
 * its default attribute set when either is missing.
 */
package com.fr.chart.chartattr;

import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.chartglyph.ConditionAttr;
import com.fr.chart.chartglyph.ConditionCollection;

/**
 * 按图表类型设置默认的条件属性
 */
public class ChartFactory {

    private ChartFactory() {
    }

    /**
     * 雷达图默认: 细实线, 实心圆点标记
     *
     * @param plot 雷达图
     */
    public static void setDefaultCondition4RadarChart(RadarPlot plot) {
        ConditionCollection collection = plot.getConditionCollection();
        if (collection == null) {
            collection = new ConditionCollection();
            plot.setConditionCollection(collection);
        }
        ConditionAttr defaultAttr = collection.getDefaultAttr();
        if (defaultAttr == null) {
            defaultAttr = new ConditionAttr();
            collection.setDefaultAttr(defaultAttr);
        }
        // Removing by class first makes the new line style replace any line style already present;
        // the marker type below is replaced the same way.
        defaultAttr.remove(AttrLineStyle.class);
        defaultAttr.addDataSeriesCondition(new AttrLineStyle(1));
        defaultAttr.remove(AttrMarkerType.class);
        defaultAttr.addDataSeriesCondition(new AttrMarkerType("RoundFilledMarker"));
    }
}
