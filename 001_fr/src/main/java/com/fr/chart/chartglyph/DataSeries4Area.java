package com.fr.chart.chartglyph;

public class DataSeries4Area extends DataSeries {
}
