package com.fr.chart.chartattr;

public class MeterCustomPlot extends MeterPlot {
}
