/*
 * Adds stacking to rectangle plots whose x axis is a category axis, and computes the value-axis
 * range for stacked data. When stacked and the data is NormalChartData, min and max come from
 * per-category sums of negative and positive values. These are taken as shares of each category's
 * absolute total when the y axis shows percentages. In every other case the parent's range logic
 * is used. installAxisGlyph passes the stacked flag to category glyphs before the parent builds
 * the axes.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.CategoryPlotGlyph;
import com.fr.chart.chartglyph.RectanglePlotGlyph;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 分类绘图区(柱形, 折线, 面积图): x轴是分类轴. 可以堆积, 数值轴为百分比时是百分比堆积.
 */
public abstract class CategoryPlot extends RectanglePlot {

    private static final long serialVersionUID = -3286431609962862004L;

    private boolean stacked = false;

    public boolean isStacked() {
        return stacked;
    }

    public void setStacked(boolean stacked) {
        this.stacked = stacked;
    }

    /**
     * 把堆积的设置交给形体, 再生成坐标轴
     */
    public void installAxisGlyph(RectanglePlotGlyph plotGlyph, ChartData chartData) {
        // The flag is set before the parent builds the axes, so the glyph already knows about
        // stacking during that step.
        if (plotGlyph instanceof CategoryPlotGlyph) {
            ((CategoryPlotGlyph) plotGlyph).setStacked(stacked);
        }
        super.installAxisGlyph(plotGlyph, chartData);
    }

    /**
     * 堆积时最小值是各分类负值之和的最小值; 百分比堆积时为0或-1
     */
    public double getMinValueFromData(ChartData cd, boolean isLog, String leftOrRight) {
        if (!stacked || !(cd instanceof NormalChartData)) {
            return super.getMinValueFromData(cd, isLog, leftOrRight);
        }
        double[][] sums = stackedSums((NormalChartData) cd, leftOrRight);
        // Starting at 0 keeps zero inside the range, so with all-positive data the minimum stays
        // 0.
        double min = 0;
        for (int j = 0; j < sums.length; j++) {
            min = Math.min(min, sums[j][0]);
        }
        return min;
    }

    /**
     * 堆积时最大值是各分类正值之和的最大值; 百分比堆积时为1
     */
    public double getMaxValueFromData(ChartData cd, String leftOrRight) {
        if (!stacked || !(cd instanceof NormalChartData)) {
            return super.getMaxValueFromData(cd, leftOrRight);
        }
        double[][] sums = stackedSums((NormalChartData) cd, leftOrRight);
        // Starting at 0 likewise means all-negative stacks still reach up to zero.
        double max = 0;
        for (int j = 0; j < sums.length; j++) {
            max = Math.max(max, sums[j][1]);
        }
        return max;
    }

    /**
     * 每个分类的负值之和与正值之和; 数值轴为百分比时按占比计算
     */
    private double[][] stackedSums(NormalChartData data, String leftOrRight) {
        // Each row is one category. Slot 0 holds the sum of its negative values and slot 1 the sum
        // of its positive values, counting only series plotted on the requested axis.
        boolean percentage = getyAxis() != null && getyAxis().isPercentage();
        double[][] sums = new double[data.getCategoryLabelCount()][2];
        for (int j = 0; j < sums.length; j++) {
            // The first pass sums absolute values for this category, skipping nulls and series on
            // the other axis. The total is used only in percentage mode.
            double total = 0;
            for (int i = 0; i < data.getSeriesCount(); i++) {
                Number number = (Number) data.getValueAt(i, j);
                if (number == null || !isSeriesOnAxis(i, leftOrRight)) {
                    continue;
                }
                total += Math.abs(number.doubleValue());
            }
            for (int i = 0; i < data.getSeriesCount(); i++) {
                Number number = (Number) data.getValueAt(i, j);
                if (number == null || !isSeriesOnAxis(i, leftOrRight)) {
                    continue;
                }
                // Values 30, -10 and 60 give a total of 100. In percentage mode the positive slot
                // gets 0.3 + 0.6 = 0.9 and the negative slot -0.1. In plain mode they get 90 and
                // -10. A zero total gives 0 rather than dividing by zero.
                double value = percentage ? (total == 0 ? 0 : number.doubleValue() / total) : number.doubleValue();
                // A value of exactly 0 goes to the positive slot and changes nothing.
                sums[j][value < 0 ? 0 : 1] += value;
            }
        }
        return sums;
    }

    /**
     * 横向时分类轴在左, 数值轴在下(次轴在上)
     */
    protected void changeAxisPosition4Horizontal(RectanglePlotGlyph plotGlyph) {
        // The secondary axis is moved only when the glyph has one.
        plotGlyph.getxAxisGlyph().setPosition(AxisGlyph.LEFT);
        plotGlyph.getyAxisGlyph().setPosition(AxisGlyph.BOTTOM);
        if (plotGlyph.getSecondAxisGlyph() != null) {
            plotGlyph.getSecondAxisGlyph().setPosition(AxisGlyph.TOP);
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "CategoryAttr".equals(reader.getTagName())) {
            stacked = reader.getAttrAsBoolean("isStacked", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // This method opens no tag of its own. CategoryAttr is written after the inherited
        // content, inside the tag the subclass opened.
        writer.startTAG("CategoryAttr").attr("isStacked", stacked).end();
    }

    public boolean equals(Object ob) {
        return ob instanceof CategoryPlot
                && ((CategoryPlot) ob).stacked == stacked
                && super.equals(ob);
    }
}
