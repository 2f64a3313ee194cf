/*
 * Series condition that holds one optional series colour. It is written as an AttrColor tag with
 * an Attr child whose color attribute is the RGB integer, and that attribute is left off when the
 * colour is null. Reading the Attr child back with no color attribute gives null. The JSON export
 * adds seriesColor as a CSS colour only when one is set.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * Define a Attr Color
 */
public class AttrColor extends DataSeriesCondition {

	private static final long serialVersionUID = 4943492805520879958L;

	public static final String XML_TAG = "AttrColor";
	
	/**
	 * Null means no series colour; the XML attribute and the JSON key are then both omitted.
	 */
	private Color seriesColor = null;
	
	/**
	 * Default constructor.
	 */
	public AttrColor() {
	}

	/**
	 * Constructor.
	 * 
	 * @param seriesColor Color.
	 */
	public AttrColor(Color seriesColor) {
		this.seriesColor = seriesColor;
	}

	/**
	 * 设置序列颜色属性对象。
	 * 
	 * @param seriesColor Color.
	 */
	public void setSeriesColor(Color seriesColor) {
		this.seriesColor = seriesColor;
	}

	/**
	 * 返回序列颜色。
	 * 
	 * @return Color.
	 */
	public Color getSeriesColor() {
		return this.seriesColor;
	}
	
	/**
	 * 通过读取一个输入流初始化此AttrColor实例。
	 * @param reader XMLableReader
	 */
	public void readXML(XMLableReader reader) {
		if(reader.isChildNode()) {
			String tagName = reader.getTagName();
			if(tagName.equals("Attr")) {
				// A missing color attribute yields null, so the colour can be cleared by reading.
				this.setSeriesColor(reader.getAttrAsColor("color", null));
			}
		}
	}

	/**
	 * 将AttrColor所有属性都写入XMLPrintWriter。
	 * @param writer XMLPrintWriter
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("Attr");
		// Attr is still written with no attribute, which keeps reading symmetric: the colour reads
		// back as null.
		if(this.seriesColor != null){
			writer.attr("color", this.seriesColor.getRGB());
		}
		writer.end();
		writer.end();
	}

	/**
	 * 比较两个AttrColor的值是否相等。
	 * @param ob Object
	 */
	public boolean equals(Object ob) {
		// Equality depends only on the colour; two instances without a colour are compared through
		// ComparatorUtils like any others.
		return (ob instanceof AttrColor) && 
			   ComparatorUtils.equals(this.seriesColor, ((AttrColor)ob).seriesColor);
	}
	
	/**
	 * 转换为JSONObject数据
	 * @return 返回JSONObject
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject js = new JSONObject();
		if(seriesColor != null){
			// The colour goes out as a CSS colour string rather than as the RGB integer used in
			// XML.
			js.put("seriesColor", StableUtils.javaColorToCSSColor(seriesColor));
		}
		return js;
	}

	/**
	 * 来源的类型
	 * @return 条件类型
	 */
	@Override
	public String getConditionType() {
		return XML_TAG;
	}
}
