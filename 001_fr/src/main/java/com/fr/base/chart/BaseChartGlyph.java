package com.fr.base.chart;

import com.fr.stable.web.Repository;

import java.util.Map;

/**
 * 报表里可以在web端展示并联动的图表形体
 */
public interface BaseChartGlyph extends Glyph {

    /**
     * 生成web端画图表所需的属性
     *
     * @param dependence 图表依赖的控件
     * @param width      宽度
     * @param height     高度
     * @param repo       当前请求的Repository
     * @param sheetIndex 图表所在的sheet
     * @return 属性Map, 含chartAttr, actionModel, width, height, dependence等
     */
    public Map toJSONMap(String[] dependence, double width, double height, Repository repo, int sheetIndex);
}
