package com.fr.chart.chartattr;

public class AreaPlot extends CategoryPlot {
}
