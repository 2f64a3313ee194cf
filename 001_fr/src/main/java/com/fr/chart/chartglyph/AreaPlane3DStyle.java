package com.fr.chart.chartglyph;

public class AreaPlane3DStyle extends ChartStyle {
}
