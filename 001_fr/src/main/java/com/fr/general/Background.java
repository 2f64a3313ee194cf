package com.fr.general;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.Shape;
import java.io.Serializable;

/**
 * 背景(颜色, 图片, 渐变, 图案...)
 */
public interface Background extends FCloneable, Serializable {

    /**
     * 在形状内画背景
     */
    public void paint(Graphics g, Shape shape);

    /**
     * 在形状内画背景, 边上画渐变线
     */
    public void drawWithGradientLine(Graphics g, Shape shape);

    /**
     * 要画的区域大小变了
     */
    public void layoutDidChange(int width, int height);

    /**
     * 和prime合起来的hash值
     */
    public int fixHashCode(int prime);

    /**
     * 背景类型的名字, 写进JSON
     */
    public String getBackgroundType();

    /**
     * 网页上用的描述
     */
    public JSONObject toJSONObject() throws JSONException;

    /**
     * 从xml读出额外的属性和节点, 返回读好的背景
     */
    public Background readAdditionalAttr(XMLableReader reader);

    /**
     * 写出额外的属性和节点
     */
    public void writeAdditionalAttr(XMLPrintWriter writer);
}
