/*
 * Holds a fixed list of user IDs as a task's users. executeUserID returns that array as it is and
 * does not read the process. The IDs round-trip through XML as a comma-separated Ids element,
 * while parseJSON reads nothing and createJSON returns null.
 */
package com.fr.process.pdl.user;

import com.fr.json.JSONObject;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Id组
 */
public class IDUsers implements TaskUsers {
	/**
	 * Defaults to empty, so executeUserID and ids2String have an array to work on before readXML
	 * sets one.
	 */
	private long[] ids = new long[0];

	public IDUsers() {

	}

	public IDUsers(long[] ids) {
		this.ids = ids;
	}

	public long[] executeUserID(ProcessExecutor pe) {
		List users = new ArrayList();
		for (int i = 0, len = ids.length; i < len; i++) {

		}

		return ids;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("Ids")) {
				this.ids = string2Ids(reader.getElementValue());
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("TaskUsers").attr("class", getClass().getName());
		writer.startTAG("Ids").textNode(ids2String()).end();
		writer.end();
	}

	/**
	 * Writes a comma after every ID, so {3, 7} becomes "3,7,".
	 */
	private String ids2String() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0, len = ids.length; i < len; i++) {
			sb.append(ids[i]).append(",");
		}

		return sb.toString();
	}

	/**
	 * String.split drops trailing empty strings, so "3,7," parses back to {3, 7}. Blank text gives
	 * an empty array, and a non-numeric piece throws NumberFormatException.
	 */
	private long[] string2Ids(String s) {
		if (StringUtils.isBlank(s)) {
			return new long[0];
		}
		String[] sid = s.split(",");
		long[] ids = new long[sid.length];
		for (int i = 0, len = sid.length; i < len; i++) {
			ids[i] = new Long(sid[i]).longValue();
		}
		return ids;
	}

	@Override
	public void parseJSON(JSONObject jo) {

	}

	@Override
	public JSONObject createJSON() {
		return null;
	}
}
