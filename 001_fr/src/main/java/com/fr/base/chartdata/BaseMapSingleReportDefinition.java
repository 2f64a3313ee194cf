/*
 * Read-only; each title value is reached by an index below getTitleValueSize().
 */
package com.fr.base.chartdata;

/**
 * 单层地图的单元格数据定义: 区域名(即分类名)和若干标题值
 */
public interface BaseMapSingleReportDefinition extends TopDefinition {

    public Object getCategoryName();

    public int getTitleValueSize();

    public BaseSeriesDefinition getTitleValueWithIndex(int index);
}
