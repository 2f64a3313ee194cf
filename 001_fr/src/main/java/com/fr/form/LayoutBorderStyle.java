/*
 * Holds a layout's border settings (a line-style code, a color and a rounded-corner flag) and
 * turns them into three forms: a JSON "border" object for the web, a Border XML element, and
 * Java2D drawing. A style code of 0 means no border, so createJSONConfig writes nothing and paint
 * draws nothing. When corner is on, paint and getFilledShape both use a 15-unit arc, so the fill
 * matches the drawn outline.
 */
package com.fr.form;

import com.fr.base.BaseUtils;
import com.fr.base.GraphHelper;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.Serializable;

/**
 * 属于layout的边框
 */
public class LayoutBorderStyle implements Cloneable, Serializable, XMLable {
	private static final long serialVersionUID = 2677466857456162929L;
	// 颜色
	private Color color = Color.BLACK;

	//边框
	private int border = 0;
	private boolean corner = true;

    public LayoutBorderStyle() {
        
    }
    
    /**
     * Restores the values a new instance starts with: black, style 0 and rounded corners.
     */
    public void reset(){
        this.setColor(Color.black);
        this.setBorder(0);
        this.setCorner(true);
    }

	/**
	 * 构造函数
	 *@param int border
	 *@param Color color
	 *@param boolean radius
	 */
	public LayoutBorderStyle(int border, Color color, boolean radius) {
		setStyle(border, color, radius);
	}

	/**
	 * 设置边框Style
	 *@param int border
	 *@param Color color
	 *@param boolean radius
	 */
	public void setStyle(int border, Color color, boolean radius) {
		setColor(color);
		setBorder(border);
		setCorner(radius);
	}
    
    /**
     * 使用另一个newstyle设置style, 为null时重置
     */
    public void setStyle(LayoutBorderStyle newStyle){
        // A null source resets the style instead of throwing, so callers can pass an absent style
        // directly.
        if(newStyle == null){
            this.reset();
        }
        else{
            // Fields are copied directly without the setters, and the Color reference is shared,
            // which is harmless because java.awt.Color is immutable.
            this.border = newStyle.border;
            this.color = newStyle.color;
            this.corner = newStyle.corner;
        }
    }

	/**
	 * 获取颜色
	 *@return 颜色
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * 设置颜色
	 *@param Color color
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * 获取圆角
	 *@return boolean
	 */
	public boolean getCorner() {
		return corner;
	}

	/**
	 * 设置圆角
	 *@param boolean radius
	 */
	public void setCorner(boolean radius) {
		this.corner = radius;
	}

	/**
	 * 获取样式
	 *@return 样式.
	 */
	public int getStyle() {
		return border;
	}

	/**
	 * 设置边线
	 *@param int border
	 */
	public void setBorder(int border) {
		this.border = border;
	}

	/**
	 * 转化border value 到底部style的value(css格式)
	 */
	private static String border2Style(int border) {
		// Maps the numeric line-style code to a CSS border-style keyword. For example, 9 gives
		// "dotted" and 6 gives "double", while any code not listed here, such as 3, falls through
		// to "dashed".
		switch (border) {
			case 7:
			case 9:
			case 11:
				return "dotted";
			case 1:
			case 2:
			case 5:
				return "solid";
			case 6:
				return "double";
			default:
				return "dashed";
		}
	}

	/**
	 * 将json格式的边框配置信息写入jo
	 *@param jo
	 *@throws JSONException
	 */
	public void createJSONConfig(JSONObject jo) throws JSONException {
		// Style 0 leaves jo untouched, so the client receives no "border" key at all rather than a
		// zero-width border.
		if(border != 0){
			JSONObject borderJo = new JSONObject();
			borderJo.put("width", BaseUtils.getBorderWidth(border))
					.put("type", border2Style(border))
					.put("color", StableUtils.javaColorToCSSColor(color))
					.put("corner", corner);
			jo.put("border", borderJo);
		}
	}
	
	/**
	 * 判断相等
	 */
	public boolean equals(Object ob){
		if (!(ob instanceof LayoutBorderStyle)) {
			return false;
		}

		LayoutBorderStyle style = (LayoutBorderStyle)ob;
		return getStyle() == style.getStyle() 
					&& ComparatorUtils.equals(getColor(),style.getColor())
					&& getCorner() == style.getCorner();
	}
	
    /**
     * clone
     */
    public Object clone() throws CloneNotSupportedException{
        // A shallow copy is enough because the fields are primitives and an immutable Color.
        return super.clone();
    }
    
    /**
     * 读取xml
     *@param reader
     */     
    public void readXML(XMLableReader reader){
        // Only a child element named Border is read; missing attributes fall back to style 0,
        // black and no rounded corner.
        if(reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Border")) {
                this.setStyle(reader.getAttrAsInt("style", 0),
                					reader.getAttrAsColor("color", Color.black),
                					reader.getAttrAsBoolean("corner", false));
            }
        }
    }

    /**
     * 写入xml
     *@param writer
     */   
    public void writeXML(XMLPrintWriter writer){
        writer.startTAG("Border").attr("style", border);
        // Black is left out because readXML defaults color to black. The test compares references,
        // so only the Color.black constant itself is skipped.
        if (color != Color.black) {
            writer.attr("color", color.getRGB());
        }
        // corner is written only when true, which round-trips because readXML defaults it to
        // false.
        if (corner) {
            writer.attr("corner", corner);
        }
        writer.end();
    }
    
	/**
	 * 绘制边框
	 */
    public void paint(Graphics g, Rectangle2D.Double bound){
        if (this.getStyle() == 0) {//none 边框,就不画了
        	return;
        }
        
        g.setColor(color);        
		// The rectangle is shifted and enlarged by the line thickness t so the stroke sits around
		// the given bounds. For example, t=1 gives x-1 and width+1, t=2 gives x-1 and width+2, and
		// t=3 gives x-2 and width+3.
		int t = GraphHelper.getLineStyleSize(border);
        RoundRectangle2D.Double roundBound = new RoundRectangle2D.Double(
            bound.getX() + (t == 1 ? 1 : 2) - t - 1,
            bound.getY() + (t == 1 ? 1 : 2) - t - 1 ,
            bound.getWidth() + t, 
            bound.getHeight() + t,
            corner ? 15 : 0, corner ? 15 : 0);
        GraphHelper.draw(g, roundBound, this.border);
    }
    
    /**
     * 获取填充区域
     * @param in
     * @param dim
     * @return 填充区域
     */
    public Shape getFilledShape(Insets in, Dimension dim) {
        // The fill area is the component size minus the insets on each side, rounded the same way
        // as in paint.
        return new RoundRectangle2D.Double(
                in.left, in.top, dim.width - in.left - in.right, dim.height - in.top - in.bottom,
                corner ? 15 : 0, corner ? 15 : 0
           );
	}
}
