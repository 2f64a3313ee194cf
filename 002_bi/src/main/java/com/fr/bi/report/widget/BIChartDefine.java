/*
 * Pair of a chart type number and a name, both set only by the constructor.
 */
package com.fr.bi.report.widget;

/**
 * 图表组件的图表类型
 */
public class BIChartDefine {

    private int chartType;

    private String name;

    public BIChartDefine(int chartType, String name) {
        this.chartType = chartType;
        this.name = name;
    }

    /**
     * @return 前台使用的图表类型序数
     */
    public int getChartType() {
        return chartType;
    }

    public String getName() {
        return name;
    }
}
