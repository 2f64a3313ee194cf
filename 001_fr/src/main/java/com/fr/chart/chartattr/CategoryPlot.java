package com.fr.chart.chartattr;

public abstract class CategoryPlot extends RectanglePlot {
}
