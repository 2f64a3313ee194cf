/*
 * Holds the integer x and y of a node icon's center and moves them between XML attributes, JSON
 * keys and the object, with both defaulting to 0.
 */
package com.fr.process.pdl.processdefine;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.process.pdl.XmlJSONTransform;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 节点图标的中点坐标
 * 
 */
public class CenterPoint implements XmlJSONTransform {
	public static final String XML_TAG = "CenterPoint";

	// *************************** 需要序列化的成员属性 ******************************************

	private int x = 0;

	private int y = 0;

	// **************************** 需要序列化的成员属性方法 *****************************************

	// getters and setters
	public int getX() {
		return this.x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return this.y;
	}

	public void setY(int y) {
		this.y = y;
	}

	// *************************** Application to XML **********************************************

	public void readXML(XMLableReader reader) {
		// Only the attributes of the CenterPoint element are read, and a missing x or y becomes 0
		// rather than keeping the previous value.
		if (reader.isAttr()) {
			this.setX(reader.getAttrAsInt("x", 0));
			this.setY(reader.getAttrAsInt("y", 0));
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG)
				.attr("x", getX()).attr("y", getY())
				.end();
	}

	// **************************** JSON Transform ***********************************************
	public void parseJSON(JSONObject jo) {
		// A missing key leaves that coordinate unchanged. Any error, such as a non-integer value,
		// is swallowed, so the point keeps whatever was set before it.
		try {
			if (jo.has("x")) {
				this.setX(jo.getInt("x"));
			}
			if (jo.has("y")) {
				this.setY(jo.getInt("y"));
			}
		} catch (Exception e) {
		}
	}

	public JSONObject createJSON() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("x", this.getX());
			jo.put("y", this.getY());
		} catch (JSONException e) {
			// On failure the stack trace is printed and the object built so far is still returned.
			e.printStackTrace();
		}

		return jo;
	}
	
	/**
	 * Two points are equal only when both are CenterPoint instances with the same x and y.
	 * AbstractTask.equals uses this to compare task layouts.
	 */
	public boolean equals(Object ob){
		if (ob == null || ob instanceof CenterPoint == false)return false;
		
		if (this.x != ((CenterPoint)ob).x)return false;
		if (this.y != ((CenterPoint)ob).y)return false;
		
		return true;
	}
}
