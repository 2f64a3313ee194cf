package com.fr.chart.chartglyph;

/**
 * 平面上模拟立体效果的样式(如立体柱形)的父类
 */
public abstract class Plane3DChart extends ChartStyle {
}
