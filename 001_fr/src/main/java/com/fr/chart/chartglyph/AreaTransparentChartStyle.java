package com.fr.chart.chartglyph;

public class AreaTransparentChartStyle extends ChartStyle {
}
