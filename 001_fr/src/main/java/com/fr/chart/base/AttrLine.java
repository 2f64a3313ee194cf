/*
 * Describes how a data series outline is stroked: an integer line style looked up through
 * GraphHelper.getStroke, plus a color. The class draws shapes with these settings and converts
 * them to and from XML and JSON. draw paints a shape and then restores the caller's stroke and
 * paint. readXML understands an older Attr element that carries both values, as well as the
 * newAttr and Background elements that writeXML produces, so saved files store the color as a
 * color background.
 */
package com.fr.chart.base;

import com.fr.base.BaseXMLUtils;
import com.fr.base.GraphHelper;
import com.fr.base.background.ColorBackground;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;

public class AttrLine extends DataSeriesCondition
{
    
	private static final long serialVersionUID = 8393504378490600313L;
	
	public static final String XML_TAG = "AttrLine";
	
	//线的类型：整型
	private int seriesLineStyle = BasicStroke.JOIN_ROUND;

    //颜色
    private Color seriesLineColor = Color.red;

    /**
     * Keeps the field defaults: the BasicStroke.JOIN_ROUND constant as the style code and red as
     * the color.
     */
    public AttrLine()
    {

    }

    /**
     * 线条属性
     * @param lineColor　颜色
     * @param lineStyle　线型
     */
    public AttrLine(Color lineColor, int lineStyle)
    {
        this.seriesLineStyle = lineStyle;
        this.seriesLineColor = lineColor;
    }
    
    /**
     * 按照要求画线条
     * @param g　画图用的画布
     * @param shape　图区形状
     */
    public void draw(Graphics g, Shape shape)
    {
        // Requires a Graphics2D. The current stroke and paint are saved first and restored at the
        // end, so later drawing on the same context is unaffected.
        Graphics2D g2d = (Graphics2D)g;
        Stroke oldStroke = g2d.getStroke();
        Paint oldPaint = g2d.getPaint();

        // A null color skips the drawing but still restores the saved state.
        if(getSeriesLineColor() != null){
            // The stroke found for the style code is cast to BasicStroke, so GraphHelper.getStroke
            // must return a BasicStroke for any stored style.
            GraphHelper.setStroke(g2d, (BasicStroke)GraphHelper.getStroke(seriesLineStyle));
            g2d.setPaint(getSeriesLineColor());
            g2d.draw(shape);
        }

        g2d.setPaint(oldPaint);
        g2d.setStroke(oldStroke);
    }
    
    /**
     * 获取类型
     * @return　类型
     */
    
    public String getConditionType()
	{
		return AttrLine.XML_TAG;
	}     
    /**
     * 获取线形
     * @return　线型
     */    
    public int getSeriesLineStyle()
    {
        return this.seriesLineStyle;
    }
	
    /**
     * 获取颜色
     * @return　颜色
     */  
	public Color getSeriesLineColor()
	{
		return seriesLineColor;
	}
	
    /**
     * 读取XML
     * @param reader XML读取器
     */
	
	public void readXML(XMLableReader reader)
	{
		if (reader.isChildNode())
        {
            String tagName = reader.getTagName();
            if (tagName.equals("Attr"))
            {
                seriesLineStyle = reader.getAttrAsInt("lineStyle", BasicStroke.JOIN_ROUND);
                // In the older Attr form a missing lineColor becomes black, unlike the red field
                // default.
                seriesLineColor = reader.getAttrAsColor("lineColor", Color.black);
            }else if (tagName.equals("newAttr"))
            {
                seriesLineStyle = reader.getAttrAsInt("lineStyle", BasicStroke.JOIN_ROUND);
            } else if(tagName.equals("Background")){
               // Only a plain color background sets the color; any other background type leaves
               // the current color in place.
               Background background = BaseXMLUtils.readBackground(reader);
               if (background instanceof ColorBackground){
                   seriesLineColor = ((ColorBackground)background).getColor();
               }
            }
        }
		
	}

	/**
     * 输出XML
     * @param writer 输出流
     */
	public void writeXML(XMLPrintWriter writer)
	{
        writer.startTAG(XML_TAG);
        writer.startTAG("newAttr").attr("lineStyle", seriesLineStyle).end();
        // With a null color no Background element is written. Reading the output back then keeps
        // the reading instance's existing color, which is red for a fresh instance.
        if (seriesLineColor != null) {
            BaseXMLUtils.writeBackground(writer, ColorBackground.getInstance(seriesLineColor));
        }
        writer.end();
	}

	/**
     * 是否相等
     * @param ob 对象
     * @return 与ob对象相等的话返回真 否则返回假
     */
	public boolean equals(Object ob)
	{
		return ob instanceof AttrLine && ((AttrLine)ob).seriesLineStyle == seriesLineStyle &&
				ComparatorUtils.equals(((AttrLine)ob).seriesLineColor, seriesLineColor);
	}


    /**
     * 转化为json
     * @return json对象
     */
    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = new JSONObject();

        js.put("seriesLineStyle", seriesLineStyle);

        // The key is left out when the color is null instead of being written with an empty value.
        if(seriesLineColor!=null){
            js.put("seriesLineColor", StableUtils.javaColorToCSSColor(seriesLineColor));
        }

        return js;
    }
}
