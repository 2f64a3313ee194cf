package com.fr.chart.chartattr;

import com.fr.base.chart.BaseChart;

public class Chart implements BaseChart {
}
