/*
 * Stores only an integer line-style code for a data series condition and converts it to and from
 * XML and JSON. It writes the same newAttr element with a lineStyle attribute that AttrLine uses
 * for its style.
 */
package com.fr.chart.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.BasicStroke;

public class AttrLineStyle extends DataSeriesCondition
{
	private static final long serialVersionUID = 2078235724721605420L;
	public static final String XML_TAG = "AttrLineStyle";
	//线的类型：整型
	private int lineStyle = BasicStroke.JOIN_ROUND;

	/**
	 * Leaves the style at its default, the BasicStroke.JOIN_ROUND constant used as a style code.
	 */
	public AttrLineStyle()
	{
		
	}
	
	/**
     * 线型
     * @param seriesLineStyle　线类型
     */
	public AttrLineStyle(int seriesLineStyle)
	{
		this.lineStyle = seriesLineStyle;
	}
	
	/**
     * 设置类型
     * @param seriesLineStyle　线型
     */
	public void setLineStyle(int seriesLineStyle)
	{
		this.lineStyle = seriesLineStyle;
	}
	
	/**
     * 获取类型
     * @return 线型
     */
	public int getLineStyle()
	{
		return this.lineStyle;
	}
	
	/**
     * 读取XML
     * @param reader XML读取器
     */
	
	public void readXML(XMLableReader reader)
	{
		if (reader.isChildNode()){
            String tagName = reader.getTagName();

            if (tagName.equals("newAttr")) {
                // Only newAttr children are read. A missing attribute falls back to the same
                // constant as the field default, so an absent value and a fresh instance agree.
                this.lineStyle = reader.getAttrAsInt("lineStyle", BasicStroke.JOIN_ROUND);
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
        writer.startTAG("newAttr").attr("lineStyle", lineStyle).end();
        writer.end();
	}

    /**
     * 是否相等
     * @param ob 对象
     * @return 与ob对象相等的话返回真 否则返回假
     */
	public boolean equals(Object ob)
	{
		// Two instances are equal exactly when their style codes match.
		return ob instanceof AttrLineStyle && ((AttrLineStyle)ob).lineStyle == lineStyle;
	}

	/**
     * 获取类型
     * @return 类型
     */
	public String getConditionType()
	{
		return XML_TAG;
	}

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = new JSONObject();

        js.put("lineStyle", lineStyle);

        return js;
    }	
	
}
