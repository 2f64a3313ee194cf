package com.fr.chart.chartattr;

import com.fr.chart.chartglyph.GeneralInfo;

public class Legend extends GeneralInfo {
}
