package com.fr.chart.chartglyph;

public abstract class ChartStyle {
}
