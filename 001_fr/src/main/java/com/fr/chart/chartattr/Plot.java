package com.fr.chart.chartattr;

public abstract class Plot {
}
