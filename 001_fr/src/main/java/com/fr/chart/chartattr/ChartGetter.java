package com.fr.chart.chartattr;

import com.fr.base.chart.BaseChartGetter;

public class ChartGetter extends BaseChartGetter {
}
