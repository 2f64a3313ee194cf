/*
 * Title values are read by index, from 0 up to getTitleValueSize() minus 1, and each one comes
 * back as a BaseSeriesDefinition.
 */
package com.fr.base.chartdata;

/**
 * GIS地图的单元格数据定义: 地址(或经纬度)和若干标题值
 */
public interface BaseGisMapReportDefinition extends TopDefinition {

    public Object getAddressName();

    public boolean isAddress();

    public boolean isLngFirst();

    public int getTitleValueSize();

    public BaseSeriesDefinition getTitleValueWithIndex(int index);
}
