package com.fr.chart.chartattr;

public class GanttPlot extends RectanglePlot {
}
