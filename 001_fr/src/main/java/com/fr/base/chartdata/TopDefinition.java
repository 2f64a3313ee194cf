/*
 * Chart data definition that also limits categories and series to the first N, chooses whether the
 * rest are dropped or merged, and holds the present used for category and series names. It is
 * XML-serializable and cloneable.
 */
package com.fr.base.chartdata;

import com.fr.base.present.Present;
import com.fr.stable.xml.XMLable;

/**
 * 图表的数据定义: 从报表单元格或数据集取图表数据的方式.
 * 另外规定分类和系列只取前几个(其余的可合并为"其他"或丢掉), 以及分类名和系列名的形态.
 */
public interface TopDefinition extends XMLable {

    /**
     * 只取前几个分类, 小于等于0时取全部
     */
    public int getTopCate();

    public void setTopCate(int topCate);

    /**
     * 只取前几个系列, 小于等于0时取全部
     */
    public int getTopSeries();

    public void setTopSeries(int topSeries);

    /**
     * 前几个以外的分类是丢掉(true)还是合并成"其他"(false)
     */
    public boolean isDiscardOtherCate();

    public void setDiscardOtherCate(boolean discardOtherCate);

    /**
     * This works like isDiscardOtherCate, but for series beyond the getTopSeries limit.
     */
    public boolean isDiscardOtherSeries();

    public void setDiscardOtherSeries(boolean discardOtherSeries);

    /**
     * 分类名的形态
     */
    public Present getCategoryPresent();

    public void setCategoryPresent(Present categoryPresent);

    /**
     * 系列名的形态
     */
    public Present getSeriesPresent();

    public void setSeriesPresent(Present seriesPresent);

    public Object clone() throws CloneNotSupportedException;
}
