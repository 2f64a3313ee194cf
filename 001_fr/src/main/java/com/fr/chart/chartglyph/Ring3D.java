package com.fr.chart.chartglyph;

public class Ring3D extends SpecialGlyph implements Object3D {
}
