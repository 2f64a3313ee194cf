package com.fr.chart.chartglyph;

public class Cylinder extends SpecialGlyph implements Object3D {
}
