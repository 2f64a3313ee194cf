package com.fr.chart.chartdata;

import com.fr.base.chartdata.ChartData;

public class GisMapChartData extends ChartData {
}
