package com.fr.chart.chartglyph;

public class Bubble extends GeneralGlyph {
}
