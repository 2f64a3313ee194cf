package com.fr.chart.chartattr;

public abstract class RectanglePlot extends Plot {
}
