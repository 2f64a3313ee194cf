package com.fr.chart.chartattr;

public class Bar2DPlot extends CategoryPlot {
}
