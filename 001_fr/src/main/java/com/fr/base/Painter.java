package com.fr.base;

import com.fr.stable.xml.XMLable;

import java.awt.Graphics;
import java.io.Serializable;

/**
 * 自己画自己的单元格值(图表, 子报表等).
 */
public interface Painter extends XMLable, Serializable {

    /**
     * 在(0, 0, width, height)里画
     *
     * @param g          画布
     * @param width      宽(像素)
     * @param height     高(像素)
     * @param resolution 分辨率
     * @param style      单元格样式
     */
    void paint(Graphics g, int width, int height, int resolution, Style style);

    /**
     * 克隆
     *
     * @return 克隆
     * @throws CloneNotSupportedException 不能克隆
     */
    Object clone() throws CloneNotSupportedException;
}
