package com.fr.base.chartdata;

/**
 * 多层地图的单元格数据定义: 每层一个单层地图的定义
 */
public interface BaseMapMoreReportDefinition extends TopDefinition {

    /**
     * 某一层的定义
     *
     * @param layerIndex 层序号
     * @return 定义, 没有时为null
     */
    public BaseMapSingleReportDefinition getValueWithLayerIndex4Eng(int layerIndex);
}
