package com.fr.chart.chartattr;

import com.fr.base.chart.BaseChartCollection;

public class ChartCollection implements BaseChartCollection {
}
