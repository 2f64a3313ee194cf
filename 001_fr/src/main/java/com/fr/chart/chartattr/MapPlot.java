package com.fr.chart.chartattr;

public class MapPlot extends Plot {
}
