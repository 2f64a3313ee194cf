/*
 * A mutable pair of a series name and a value, both untyped Objects.
 */
package com.fr.base.chartdata;

/**
 * 一个系列的定义: 系列名和系列的值, 一般是公式
 */
public interface BaseSeriesDefinition {

    public void setSeriesName(Object seriesName);

    public Object getSeriesName();

    public void setValue(Object value);

    public Object getValue();
}
