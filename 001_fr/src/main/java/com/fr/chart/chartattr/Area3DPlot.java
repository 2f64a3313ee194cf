package com.fr.chart.chartattr;

public class Area3DPlot extends AreaPlot {
}
