package com.fr.chart.chartglyph;

public class PiePlotGlyph extends PlotGlyph {
}
