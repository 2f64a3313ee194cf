package com.fr.chart.chartattr;

public class RangePlot extends Plot {
}
