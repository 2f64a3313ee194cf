/*
 * Resolves a task's user from one named process variable. A numeric value is taken as the user ID,
 * and a string is taken as a user name and looked up through UserControl. The result is a
 * one-element ID array, or an empty array when the value is null, of another type, or cannot be
 * resolved. The variable name is saved as a ParaName XML element and as a "paraname" JSON key.
 */
package com.fr.process.pdl.user;

import com.fr.base.FRContext;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.json.JSONUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.logging.Level;

/**
 * 类描述：根据流程参数获取用户
 */
public class ParameterUsers implements TaskUsers {
	private String paraname;

	public ParameterUsers() {

	}

	public ParameterUsers(String paraname) {
		this.paraname = paraname;
	}

	public String getParaname() {
		return paraname;
	}

	public void setParaname(String paraname) {
		this.paraname = paraname;
	}

	@Override
	public long[] executeUserID(ProcessExecutor pe) {
		// A null value fails both instanceof checks and gives an empty array.
		Object ob = pe.getVariableValue(paraname);
		long id = -1;
		if (ob instanceof Number) {
			try {
				// Integral numbers parse directly. A Double such as 42.0 prints as "42.0", fails
				// parseLong, and is cut at the dot to give 42.
				id = Long.parseLong(ob.toString());
			} catch (Exception ex) {
				String os = ob.toString();
				if (os.indexOf(".") > -1) {
					id = Long.parseLong(os.substring(0, os.indexOf(".")));
				} else {
					// A number whose text fails to parse and has no dot gives no user.
					return new long[0];
				}
			}
		} else if (ob instanceof String) {
			String userName = ob.toString();
			try {
				// Any lookup exception gives an empty array rather than an ID.
				id = UserControl.getInstance().getUser(userName);
			} catch (Exception ex) {
				return new long[0];
			}
		} else {
			return new long[0];
		}
		return new long[]{id};
	}

	@Override
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("ParaName")) {
				this.paraname = reader.getElementValue();
			}
		}
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("TaskUsers").attr("class", getClass().getName());
		writer.startTAG("ParaName").textNode(paraname).end();
		writer.end();
	}

	@Override
	public void parseJSON(JSONObject jo) {
		if (jo.has("paraname")) {
			try {
				this.paraname = jo.getString("paraname");
			} catch (JSONException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage());
			}
		}
	}

	@Override
	public JSONObject createJSON() {
		JSONObject jo = new JSONObject();
		// A null or blank name gives an empty object with no type key.
		if (StringUtils.isNotBlank(this.paraname)) {
			try {
				jo.put("paraname", this.paraname);
				jo.put("type", JSONUtils.getType(this.getClass()));
			} catch (JSONException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage());
			}
		}
		return jo;
	}


}
