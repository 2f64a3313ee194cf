/*
 * Resolves a task's users by evaluating a stored formula expression against the running process's
 * variables through FormulaUtils.exeFormulaUsers, then unboxes the Long IDs into a long array. The
 * expression is saved as an XML child element and as a JSON "exp" key, and each reader uses the
 * same tag or key as its writer, so a written object reads back the same.
 */
package com.fr.process.pdl.user;

import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.json.JSONUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 根据函数获取用户
 */
public class FormulaUsers implements TaskUsers {
	private String exp;

	public FormulaUsers() {

	}

	public FormulaUsers(String expression) {
		this.exp = expression;
	}

	/**
	 * Returns null, not an empty array, when the formula yields null or a type other than Set or
	 * Long, or when it fails to evaluate.
	 */
	public long[] executeUserID(ProcessExecutor pe) {
		Long[] ls = FormulaUtils.exeFormulaUsers(pe, exp);

		if (ls == null)
			return null;

		long[] ids = new long[ls.length];

		for (int m = 0, len = ls.length; m < len; m++) {
			ids[m] = ls[m].longValue();
		}

		return ids;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("Experession")) {
				this.exp = reader.getElementValue();
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("TaskUsers").attr("class", getClass().getName());
		writer.startTAG("Experession").textNode(this.exp).end();
		writer.end();
	}

	public void parseJSON(JSONObject jo) {
		if (jo.has("exp")) {
			try {
				exp = jo.getString("exp");
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
	}

	public JSONObject createJSON() {

		JSONObject jo = new JSONObject();

		// A null or empty expression gives an empty object with no type key.
		if (StringUtils.isNotEmpty(exp)) {
			try {
				jo.put("exp", exp);
				jo.put("type", JSONUtils.getType(getClass()));
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}

		return jo;
	}


}
