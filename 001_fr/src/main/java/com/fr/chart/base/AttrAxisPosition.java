/*
 * Series condition that records on which side a series' axis sits, as a string that defaults to
 * "LEFT". It is written as an AttrAxisPosition tag holding an Attr child with an axisPosition
 * attribute, and read back from that child. It is exported to JSON under the same key.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Axis left or right.
 */
public class AttrAxisPosition extends DataSeriesCondition{

	private static final long serialVersionUID = -200128652142549422L;
	public static String XML_TAG = "AttrAxisPosition";

	private String axisPosition;

	public AttrAxisPosition (){
		this("LEFT");
	}
	
	public AttrAxisPosition (String leftOrRight){
		this.axisPosition = leftOrRight;
	}

	public String getConditionType(){
		return XML_TAG;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject js = new JSONObject();
		js.put("axisPosition", getAxisPosition());
		return js;
	}

	/**
	 * 设置坐标轴位置
	 * @param axisPosition 坐标轴位置
	 */
	public void setAxisPosition(String axisPosition) {
		this.axisPosition = axisPosition;
	}

	/**
	 * 返回坐标轴位置
	 * @return 坐标轴位置
	 */
	public String getAxisPosition() {
		return this.axisPosition;
	}

	public void readXML(XMLableReader reader) {
		if(reader.isChildNode()) {
			String tagName = reader.getTagName();
			if(tagName.equals("Attr")) {
				// A missing attribute falls back to "LEFT", the same value the no-argument
				// constructor uses.
				setAxisPosition(reader.getAttrAsString("axisPosition", "LEFT"));
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// The position is written as given; readXML and toJSONObject pass it through without
		// checking its value.
		writer.startTAG("Attr")
				.attr("axisPosition", this.getAxisPosition())
			.end();

		writer.end();
	}

	public boolean equals(Object ob) {
		// Equality depends only on the axisPosition string.
		return (ob instanceof AttrAxisPosition) &&
				ComparatorUtils.equals(((AttrAxisPosition)ob).axisPosition, this.axisPosition);
	}
}
