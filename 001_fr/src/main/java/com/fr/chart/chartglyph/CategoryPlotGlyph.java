package com.fr.chart.chartglyph;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 分类绘图区(柱形, 折线, 面积图): x轴为分类轴, y轴为数值轴. 支持堆积和百分比堆积.
 */
public abstract class CategoryPlotGlyph extends RectanglePlotGlyph {

    private static final long serialVersionUID = 3520302405474390237L;

    private boolean stacked = false;

    public CategoryPlotGlyph() {
    }

    public boolean isStacked() {
        return stacked;
    }

    public void setStacked(boolean stacked) {
        this.stacked = stacked;
    }

    /**
     * 数值轴为百分比时, 所有系列在一个分类上的绝对值之和
     */
    private double getCategorySum(int categoryIndex) {
        double sum = 0;
        for (int i = 0; i < getSeriesSize(); i++) {
            DataPoint dataPoint = getSeries(i).getDataPoint(categoryIndex);
            if (!dataPoint.isValueIsNull()) {
                sum += Math.abs(dataPoint.getValue());
            }
        }
        return sum;
    }

    private boolean isPercentage() {
        return getyAxisGlyph() != null && getyAxisGlyph().isPercentage();
    }

    /**
     * 数据点的值, 数值轴为百分比时是占同一分类的比例
     */
    public double getDataPointPercentValue(int seriesIndex, int categoryIndex) {
        DataPoint dataPoint = getSeries(seriesIndex).getDataPoint(categoryIndex);
        double value = dataPoint.isValueIsNull() ? 0 : dataPoint.getValue();
        if (!isPercentage()) {
            return value;
        }
        double sum = getCategorySum(categoryIndex);
        return sum == 0 ? 0 : value / sum;
    }

    /**
     * 堆积柱形图中, 前面各系列同号的值之和, 即本系列柱子的起点
     *
     * @param seriesIndex   系列
     * @param categoryIndex 分类
     * @param isNegative    是否负值
     * @return 前面系列的和
     */
    public double getPreSum4Bar(int seriesIndex, int categoryIndex, boolean isNegative) {
        double sum = 0;
        for (int i = 0; i < seriesIndex && i < getSeriesSize(); i++) {
            double value = getDataPointPercentValue(i, categoryIndex);
            if ((value < 0) == isNegative) {
                sum += value;
            }
        }
        return sum;
    }

    /**
     * 堆积面积图中, 前面各系列的值之和
     */
    public double getPreSum4Area(int seriesIndex, int categoryIndex) {
        double sum = 0;
        for (int i = 0; i < seriesIndex && i < getSeriesSize(); i++) {
            sum += getDataPointPercentValue(i, categoryIndex);
        }
        return sum;
    }

    public boolean equals(Object ob) {
        return ob instanceof CategoryPlotGlyph
                && ((CategoryPlotGlyph) ob).stacked == stacked
                && super.equals(ob);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        js.put("isStacked", stacked);
        return js;
    }
}
