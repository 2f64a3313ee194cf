/*
 * The category can be set or read, and series are added as a list and then read by index up to
 * size().
 */
package com.fr.base.chartdata;

import java.util.List;

/**
 * 单元格数据定义: 一个分类名(公式)和若干系列定义
 */
public interface BaseNormalReportDefinition extends TopDefinition {

    public void setCategoryName(Object categoryName);

    public Object getCategoryName();

    /**
     * 加入全部系列定义
     *
     * @param seriesDefinitions BaseSeriesDefinition的列表
     */
    public void addAll(List seriesDefinitions);

    /**
     * The series are read back by index below size(), with get returning a plain Object.
     */
    public int size();

    public Object get(int index);
}
