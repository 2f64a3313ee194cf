/*
 * Holds the marker type name of a data series as a string and converts it to and from XML and
 * JSON. writeXML stores the value as the markerType attribute of an Attr element, and readXML
 * reads it back from the same place.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class AttrMarkerType extends DataSeriesCondition
{
	private static final long serialVersionUID = -615959191709175386L;
	public static final String XML_TAG = "AttrMarkerType";
	
	/**
	 * Stays null until a constructor, the setter or readXML supplies a value.
	 */
	private String markerType = null;
	
	public AttrMarkerType()
	{
		
	}
	
    /**
     * 设置图标类型
     * @param seriesMarkType　图表类型
     */
	public AttrMarkerType(String seriesMarkType)
	{
		this.markerType = seriesMarkType;
	}
	
    /**
     * 设置图表类型
     * @param type　图表类型
     */
	public void setMarkerType(String type)
	{
		this.markerType = type;
	}
	
    /**
     * 获取图表类型
     * @return 数据系列图标类型
     */
	public String getMarkerType()
	{
		return this.markerType;
	}

	/**
     * 获取类型
     * @return 类型
     */
	public String getConditionType()
	{
		return XML_TAG;
	}

    /**
     * 比较两个对象是否相等
     * @param ob　另一个对象
     * @return　若相等，返回真
     */
	public boolean equals(Object ob)
	{
		// Only the marker type string takes part in equality.
		return ob instanceof AttrMarkerType && ComparatorUtils.equals(((AttrMarkerType)ob).markerType, markerType);
	}

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject js = new JSONObject();

		js.put("markerType", markerType);
		
		return js;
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
                // A missing attribute leaves the current value in place rather than resetting it
                // to null. An instance built with a type therefore keeps that type when the XML
                // carries none.
                String seriesMarkType = reader.getAttrAsString("markerType", null);
                if (seriesMarkType != null)
                {
                    this.setMarkerType(seriesMarkType);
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
       writer.startTAG("Attr").attr("markerType", markerType).end();
       writer.end();
    }
	
}
