package com.fr.io.exporter.POIWrapper;

/**
 * Excel绘图锚点的操作
 */
public interface POIClientAnchorAction {

    /**
     * 包装的POI锚点
     */
    public Object getAnchor();

    /**
     * 0随单元格移动和缩放, 2随单元格移动但不缩放, 3不随单元格移动和缩放
     */
    public void setAnchorType(int type);
}
