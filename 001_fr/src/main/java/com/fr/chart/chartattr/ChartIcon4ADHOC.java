package com.fr.chart.chartattr;

import com.fr.base.chart.BaseChartIcon;

public class ChartIcon4ADHOC implements BaseChartIcon {
}
