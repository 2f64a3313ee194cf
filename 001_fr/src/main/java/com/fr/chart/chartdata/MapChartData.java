/*
 * Holds map data as MapAreaValue entries whose names become the ChartData categories in the same
 * order, so category i and area value i describe the same area. Areas can be fetched by index or
 * by name.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.ChartData;

/**
 * 地图的数据: 分类是区域名, 每个区域一组标题值
 */
public class MapChartData extends ChartData {

    private static final long serialVersionUID = 6911342766226153286L;

    private MapAreaValue[] areaValues;

    public MapChartData(MapAreaValue[] areaValues) {
        super(areaNames(areaValues));
        // A null array becomes empty, matching the zero categories areaNames gives for it.
        this.areaValues = areaValues == null ? new MapAreaValue[0] : areaValues;
    }

    private static Object[] areaNames(MapAreaValue[] areaValues) {
        Object[] names = new Object[areaValues == null ? 0 : areaValues.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = areaValues[i].getAreaName();
        }
        return names;
    }

    /**
     * 第index个区域的值
     */
    public MapAreaValue getAreaValue(int index) {
        return index >= 0 && index < areaValues.length ? areaValues[index] : null;
    }

    /**
     * 按区域名找区域的值, 没有时为null
     */
    public MapAreaValue getAreaValue(String areaName) {
        // A linear scan returns the first match, so with duplicate names later areas are
        // unreachable by name; a null name never matches.
        for (int i = 0; i < areaValues.length; i++) {
            if (areaName != null && areaName.equals(areaValues[i].getAreaName())) {
                return areaValues[i];
            }
        }
        return null;
    }
}
