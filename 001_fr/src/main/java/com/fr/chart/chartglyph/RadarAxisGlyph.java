package com.fr.chart.chartglyph;

public class RadarAxisGlyph extends ValueAxisGlyph {
}
