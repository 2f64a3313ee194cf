/*
 * Holds one column name and copies it to and from JSON under "columnname" and to and from XML as a
 * ColName child element. A null name is left out of both outputs.
 */
package com.fr.adhoc.report.core;

import com.fr.json.JSONObject;
import com.fr.json.JSONTransform;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class SimpleADHOCColumn implements JSONTransform, XMLable {

	private String columnName;

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public JSONObject createJSON() throws Exception {
		JSONObject jo = new JSONObject();
		if (columnName != null) {
			jo.put("columnname", columnName);
		}
		return jo;
	}

	public void parseJSON(JSONObject jo) throws Exception {
		setColumnName(jo.getString("columnname"));
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Only a ColName child element sets the name; other tags and non-child nodes leave it
	 * unchanged.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("ColName".equals(tagName)) {
				columnName = reader.getElementValue();
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		if (columnName != null) {
			writer.startTAG("ColName").textNode(columnName).end();
		}
	}
}
