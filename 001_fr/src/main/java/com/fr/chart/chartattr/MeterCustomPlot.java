/*
 * A meter plot whose constructor installs a MeterCustomStyle dial style and which otherwise uses
 * MeterPlot's behavior, only narrowing type matching and equality to other MeterCustomPlot
 * instances.
 */
package com.fr.chart.chartattr;

import com.fr.chart.chartglyph.MeterCustomStyle;
import com.fr.general.Inter;

/**
 * 公式计量器: 表盘样式可以自定义颜色的仪表盘
 */
public class MeterCustomPlot extends MeterPlot {

    private static final long serialVersionUID = -8102394837213563441L;

    public MeterCustomPlot() {
        setMeterStyle(new MeterCustomStyle());
    }

    public String getPlotName() {
        return Inter.getLocText("Chart_Meter_Custom");
    }

    public boolean matchPlotType(Plot newPlot) {
        return newPlot instanceof MeterCustomPlot;
    }

    public boolean equals(Object ob) {
        return ob instanceof MeterCustomPlot && super.equals(ob);
    }
}
