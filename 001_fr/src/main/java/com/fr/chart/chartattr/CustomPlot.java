package com.fr.chart.chartattr;

public class CustomPlot extends RectanglePlot {
}
