package com.fr.chart.chartglyph;

public abstract class Plane3DChart extends ChartStyle {
}
