/*
 * Holds meter data: one category label and one raw value per pointer; values become numbers only
 * when read, through ChartData.object2Number, and an out-of-range index gives null.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.ChartData;

/**
 * 仪表盘的数据: 每个分类一个值(即一个指针)
 */
public class MeterChartData extends ChartData {

    private static final long serialVersionUID = -3004593081296371185L;

    private Object[] values;

    public MeterChartData(Object[] categoryLabels, Object[] values) {
        super(categoryLabels);
        this.values = values == null ? new Object[0] : values;
    }

    /**
     * 分类对应的值, 没有或不是数字时为null
     */
    public Number getValue(int index) {
        return index >= 0 && index < values.length ? object2Number(values[index]) : null;
    }
}
