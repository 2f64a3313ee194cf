/*
 * Holds ordinary chart data: category labels kept by ChartData, series labels in an original and a
 * display form, and raw cell values indexed [series][category] that are converted to numbers only
 * when read.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.ChartData;

/**
 * 一般图表(柱形, 折线, 饼图等)的数据: 分类 × 系列的二维值, values[系列][分类].
 */
public class NormalChartData extends ChartData {

    private static final long serialVersionUID = 2436812650318546232L;

    private Object[] seriesOriginalLabels;
    private Object[] seriesPresentLabels;
    private Object[][] values;

    /**
     * @param categoryLabels 分类名
     * @param seriesLabels   系列名
     * @param values         值, values[系列][分类]
     */
    public NormalChartData(Object[] categoryLabels, Object[] seriesLabels, Object[][] values) {
        super(categoryLabels);
        // The same labels serve as original and display until setSeriesLabels is called with
        // separate display labels.
        setSeriesLabels(seriesLabels, seriesLabels);
        this.values = values == null ? new Object[0][] : values;
    }

    /**
     * 设置系列的原始值和显示值
     */
    public void setSeriesLabels(Object[] originalLabels, Object[] presentLabels) {
        this.seriesOriginalLabels = originalLabels == null ? new Object[0] : originalLabels;
        // Null display labels fall back to the originals, so neither lookup sees a null array;
        // getSeriesCount counts only the originals.
        this.seriesPresentLabels = presentLabels == null ? this.seriesOriginalLabels : presentLabels;
    }

    public int getSeriesCount() {
        return seriesOriginalLabels.length;
    }

    public Object getSeriesOriginalLabel(int index) {
        return index >= 0 && index < seriesOriginalLabels.length ? seriesOriginalLabels[index] : null;
    }

    public Object getSeriesPresentLabel(int index) {
        return index >= 0 && index < seriesPresentLabels.length ? seriesPresentLabels[index] : null;
    }

    /**
     * 取值, 转成数字; 没有值或不是数字时为null
     *
     * @param seriesIndex   系列序号
     * @param categoryIndex 分类序号
     * @return 数字或null
     */
    public Object getValueAt(int seriesIndex, int categoryIndex) {
        // values need not match the label counts: a missing, null or short row returns null, e.g.
        // series 2 when values has only two rows.
        if (seriesIndex < 0 || seriesIndex >= values.length || values[seriesIndex] == null
                || categoryIndex < 0 || categoryIndex >= values[seriesIndex].length) {
            return null;
        }
        return object2Number(values[seriesIndex][categoryIndex]);
    }
}
