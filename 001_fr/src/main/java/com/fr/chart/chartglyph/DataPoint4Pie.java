/*
 * Pie-chart data point that differs from its parent only by the "DataPoint4Pie" type name.
 */
package com.fr.chart.chartglyph;

/**
 * 饼图的数据点, 占比就是扇区所占的比例
 */
public class DataPoint4Pie extends DataPoint {

    private static final long serialVersionUID = -4476716216497337286L;

    public DataPoint4Pie() {
    }

    public String getType() {
        return "DataPoint4Pie";
    }
}
