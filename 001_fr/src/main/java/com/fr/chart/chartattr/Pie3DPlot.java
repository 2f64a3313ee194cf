package com.fr.chart.chartattr;

public class Pie3DPlot extends PiePlot {
}
