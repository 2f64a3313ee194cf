/*
 * Holds GIS map data as an array of MapAreaValue whose area names become the ChartData categories
 * in the same order, so category i and area value i describe one place. Two flags tell whether
 * each name is an address or a coordinate pair and, for coordinates, whether longitude comes
 * first.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.ChartData;

/**
 * GIS地图的数据: 分类是地址(或经纬度), 每个地址一组标题值
 */
public class GisMapChartData extends ChartData {

    private static final long serialVersionUID = -1224407617113560914L;

    private MapAreaValue[] areaValues;
    private boolean address;
    private boolean lngFirst;

    /**
     * @param areaValues 各地址的值, 区域名为地址(或"经度,纬度")
     * @param address    是否地址(否则为经纬度)
     * @param lngFirst   经纬度时经度是否在前
     */
    public GisMapChartData(MapAreaValue[] areaValues, boolean address, boolean lngFirst) {
        // names runs before the null check on the field, so it treats a null array as empty
        // itself; each element must be non-null because its area name is read.
        super(names(areaValues));
        this.areaValues = areaValues == null ? new MapAreaValue[0] : areaValues;
        this.address = address;
        this.lngFirst = lngFirst;
    }

    private static Object[] names(MapAreaValue[] areaValues) {
        Object[] names = new Object[areaValues == null ? 0 : areaValues.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = areaValues[i].getAreaName();
        }
        return names;
    }

    public MapAreaValue getAreaValue(int index) {
        // An out-of-range index returns null instead of throwing.
        return index >= 0 && index < areaValues.length ? areaValues[index] : null;
    }

    public boolean isAddress() {
        return address;
    }

    public boolean isLngFirst() {
        return lngFirst;
    }
}
