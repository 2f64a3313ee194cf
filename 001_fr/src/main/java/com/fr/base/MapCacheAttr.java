/*
 * Keeps two static caches keyed by map name: one color selector per map and, for each map, a table
 * from region name to shape. All access goes through static synchronized methods that lock the
 * class, so the singleton instance holds no state of its own. clearAllCache empties both caches
 * together.
 */
package com.fr.base;

import com.fr.base.chart.ColorSelect4Shape;

import java.awt.geom.GeneralPath;
import java.util.HashMap;
import java.util.Map;

/**
 * 地图的缓存: 每张地图的取色器, 以及每张地图上每个区域的形状. 地图配置重新读取时清空.
 */
public class MapCacheAttr {

    private static final MapCacheAttr INSTANCE = new MapCacheAttr();

    /**
     * 地图名到取色器
     */
    private static final Map COLOR_SELECTS = new HashMap();
    /**
     * 地图名到(区域名到形状)
     */
    private static final Map SHAPES = new HashMap();

    private MapCacheAttr() {
    }

    public static MapCacheAttr getInstance() {
        return INSTANCE;
    }

    /**
     * Uses containsKey, so a map stored with a null selector still counts as present while
     * getColorSelect returns null.
     */
    public static synchronized boolean isContainsColorSelect(String mapName) {
        return COLOR_SELECTS.containsKey(mapName);
    }

    public static synchronized ColorSelect4Shape getColorSelect(String mapName) {
        return (ColorSelect4Shape) COLOR_SELECTS.get(mapName);
    }

    /**
     * Replaces any selector already stored for the same map.
     */
    public static synchronized void addColorSelect4Shape(String mapName, ColorSelect4Shape colorSelect) {
        COLOR_SELECTS.put(mapName, colorSelect);
    }

    /**
     * 记下地图上一个区域的形状
     *
     * @param mapName   地图名
     * @param shapeName 区域名
     * @param path      形状
     */
    public static synchronized void addShapes(String mapName, String shapeName, GeneralPath path) {
        Map shapes = (Map) SHAPES.get(mapName);
        // The inner table is created with the first shape of a map; a repeated region name
        // overwrites its shape.
        if (shapes == null) {
            shapes = new HashMap();
            SHAPES.put(mapName, shapes);
        }
        shapes.put(shapeName, path);
    }

    /**
     * 地图上一个区域的形状
     *
     * @param mapName   地图名
     * @param shapeName 区域名
     * @return 形状, 没有缓存时为null
     */
    public static synchronized GeneralPath getShapeWithName(String mapName, String shapeName) {
        Map shapes = (Map) SHAPES.get(mapName);
        // Null both when the map has no shapes and when the region is missing.
        return shapes == null ? null : (GeneralPath) shapes.get(shapeName);
    }

    /**
     * 清空所有缓存
     */
    public static synchronized void clearAllCache() {
        COLOR_SELECTS.clear();
        SHAPES.clear();
    }
}
