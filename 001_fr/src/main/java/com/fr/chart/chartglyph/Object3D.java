package com.fr.chart.chartglyph;

public interface Object3D {
}
