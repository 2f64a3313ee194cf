/*
 * Carries the inputs for one bar's geometry: the category axis, the value axis, the number of bar
 * slots per category and the slot this bar uses.
 */
package com.fr.chart.chartglyph;

/**
 * 计算一根柱子的位置时需要的数据: 分类轴, 数值轴, 一个分类中的柱子个数和本柱子的序号
 */
public class BarDataWithAxisGlyph {

    AxisGlyph xAxisGlyph;
    AxisGlyph yAxisGlyph;
    int barNumber;
    int barIndex;

    public BarDataWithAxisGlyph(AxisGlyph xAxisGlyph, AxisGlyph yAxisGlyph, int barNumber, int barIndex) {
        this.xAxisGlyph = xAxisGlyph;
        this.yAxisGlyph = yAxisGlyph;
        this.barNumber = barNumber;
        this.barIndex = barIndex;
    }
}
