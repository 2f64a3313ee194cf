package com.fr.chart.chartattr;

public class Bar3DPlot extends Bar2DPlot {
}
