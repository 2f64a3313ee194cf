package com.fr.chart.chartglyph;

public class AreaHighLightChartStyle extends ChartStyle {
}
