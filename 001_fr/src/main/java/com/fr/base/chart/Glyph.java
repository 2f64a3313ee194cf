package com.fr.base.chart;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.awt.Shape;
import java.io.Serializable;

/**
 * 图表中可以画出来的形体: 图表, 绘图区, 坐标轴, 数据点, 图例, 文字等都是Glyph.
 */
public interface Glyph extends Serializable, Cloneable {

    /**
     * 画出形体
     *
     * @param g          画布
     * @param resolution 分辨率
     */
    public void draw(Graphics g, int resolution);

    /**
     * 形体所占的区域
     *
     * @return 区域, 可能为null
     */
    public Shape getShape();

    /**
     * 转成前台用的JSON
     *
     * @return JSON对象
     * @throws JSONException 转换出错时抛出
     */
    public JSONObject toJSONObject() throws JSONException;

    /**
     * 克隆
     *
     * @return 克隆对象
     * @throws CloneNotSupportedException 不支持克隆时抛出
     */
    public Object clone() throws CloneNotSupportedException;
}
