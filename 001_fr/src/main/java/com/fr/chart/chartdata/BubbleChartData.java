/*
 * Adds a per-point bubble size table to scatter data and widens the category label list to fit it.
 */
package com.fr.chart.chartdata;

/**
 * 气泡图的数据: 在散点数据的基础上每个点多一个大小
 */
public class BubbleChartData extends ScatterChartData {

    private static final long serialVersionUID = 6050212914347359286L;

    private Object[][] size;

    public BubbleChartData(Object[] items, Object[][] x, Object[][] y, Object[][] size) {
        super(items, x, y);
        this.size = size == null ? new Object[0][] : size;
        // Labels are reset to nulls, as many as the larger of the inherited count and maxLength of
        // the size rows.
        int count = Math.max(getCategoryLabelCount(), maxLength(this.size, null));
        setCategoryLabels(new Object[count], null);
    }

    public Number getSize(int item, int index) {
        return valueAt(size, item, index);
    }
}
