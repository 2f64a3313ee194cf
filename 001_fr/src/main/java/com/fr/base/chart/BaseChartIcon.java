/*
 * Draws a small image of a chart; the chart to draw is set through setBaseChart.
 */
package com.fr.base.chart;

import java.awt.Image;

/**
 * 图表的小图标, 用于在即时分析中选择图表类型
 */
public interface BaseChartIcon {

    public void setBaseChart(BaseChart chart);

    /**
     * 画出图标
     *
     * @return 图标图片
     */
    public Image createIconImage();

    public int getIconWidth();

    public int getIconHeight();
}
