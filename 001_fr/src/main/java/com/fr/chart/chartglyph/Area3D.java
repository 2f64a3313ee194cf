package com.fr.chart.chartglyph;

public class Area3D extends GeneralGlyph implements Object3D {
}
