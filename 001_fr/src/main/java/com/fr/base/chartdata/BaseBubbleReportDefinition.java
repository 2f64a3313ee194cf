package com.fr.base.chartdata;

/**
 * 气泡图的单元格数据定义: 若干个系列, 每个系列有名字, x, y和大小
 */
public interface BaseBubbleReportDefinition extends TopDefinition {

    public int size();

    public Object get(int index);
}
