package com.fr.chart.chartattr;

public abstract class XYPlot extends RectanglePlot {
}
