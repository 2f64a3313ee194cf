package com.fr.chart.chartglyph;

public class AreaTopDownShadeStyle extends ChartStyle {
}
