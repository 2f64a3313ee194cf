package com.fr.chart.chartglyph;

public class DataSheet extends GeneralInfo {
}
