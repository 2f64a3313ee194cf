package com.fr.chart.chartattr;

public class RadarAxis extends ValueAxis {
}
