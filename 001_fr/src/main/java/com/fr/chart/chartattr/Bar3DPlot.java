/*
 * A bar plot that differs from the 2D one only in two ways: its plot style is set to the 3D style
 * at construction, and its localized name gets a 3D prefix ahead of the inherited name.
 */
package com.fr.chart.chartattr;

import com.fr.chart.chartglyph.Bar2DPlotGlyph;
import com.fr.general.Inter;

/**
 * 立体柱形图(条形图): 设置同柱形图, 绘图区风格标为立体
 */
public class Bar3DPlot extends Bar2DPlot {

    private static final long serialVersionUID = -3063284516290373640L;

    public Bar3DPlot() {
        setPlotStyle(Bar2DPlotGlyph.STYLE_3D);
    }

    public String getPlotName() {
        return Inter.getLocText("ChartF-ThreeD") + super.getPlotName();
    }

    public boolean matchPlotType(Plot newPlot) {
        return newPlot instanceof Bar3DPlot;
    }

    public boolean equals(Object ob) {
        return ob instanceof Bar3DPlot && super.equals(ob);
    }
}
