/*
 * Resolves a task's users as the union of the members of two lists of company roles, jids and
 * sids, each looked up with CompanyRoleControl.getUsersID. A HashSet drops users who belong to
 * several roles, so the result has no duplicates and no set order. Both lists are saved as
 * comma-separated text: in XML as JIds and SIds elements, and in JSON as jroles and sroles keys.
 * An empty list is left out of both forms.
 */
package com.fr.process.pdl.user;

import com.fr.fs.control.CompanyRoleControl;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.json.JSONUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 角色组用户
 */
public class RoleUsers implements TaskUsers {
	/**
	 * Both arrays default to empty, and the constructor keeps a null argument from replacing them.
	 * string2Ids also never returns null, so the loops and length checks below do not see null.
	 */
	private long[] jids = new long[0];

	private long[] sids = new long[0];

	public RoleUsers() {

	}

	public RoleUsers(long[] jids, long[] sids) {
		if (jids != null) {
			this.jids = jids;
		}
		if (sids != null) {
			this.sids = sids;
		}
	}

	/**
	 * Any exception from CompanyRoleControl reaches the caller.
	 */
	public long[] executeUserID(ProcessExecutor pe) throws Exception {
		Set users = new HashSet();
		for (int i = 0, len = jids.length; i < len; i++) {
			users.addAll(CompanyRoleControl.getInstance().getUsersID(jids[i]));
		}
		for (int i = 0, len = sids.length; i < len; i++) {
			users.addAll(CompanyRoleControl.getInstance().getUsersID(sids[i]));
		}
		long[] ids = new long[users.size()];
		Iterator it = users.iterator();
		int i = 0;
		while (it.hasNext()){
			// Each element is cast to Long, so getUsersID must return a collection of Long values.
			ids[i] = ((Long) it.next()).longValue();
			i++;
		}
		return ids;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("JIds")) {
				this.jids = string2Ids(reader.getElementValue());
			}
			if (tagName.equals("SIds")) {
				this.sids = string2Ids(reader.getElementValue());
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("TaskUsers").attr("class", getClass().getName());
		if (jids.length > 0) {
			writer.startTAG("JIds").textNode(ids2String(jids)).end();
		}
		if (sids.length > 0) {
			writer.startTAG("SIds").textNode(ids2String(sids)).end();
		}
		writer.end();
	}

	/**
	 * Puts commas between IDs but not after the last one, so {3, 7} becomes "3,7" and an empty
	 * array becomes "".
	 */
	private String ids2String(long[] ids) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0, len = ids.length; i < len; i++) {
			sb.append(ids[i]);
			if (i != len - 1) {
				sb.append(",");
			}
		}

		return sb.toString();
	}

	/**
	 * Blank text gives an empty array. Otherwise each comma-separated piece must be a plain
	 * integer, and a piece such as " 7" or "x" throws NumberFormatException.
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
		// A missing key leaves that array as it was, so parseJSON only replaces the lists the
		// object names.
		if (jo.has("jroles")) {
			try {
				this.jids = string2Ids(jo.getString("jroles"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (jo.has("sroles")) {
			try {
				this.sids = string2Ids(jo.getString("sroles"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public JSONObject createJSON() {

		JSONObject jo = new JSONObject();
		if (this.jids.length > 0) {
			try {
				jo.put("jroles", ids2String(this.jids));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (this.sids.length > 0) {
			try {
				jo.put("sroles", ids2String(this.sids));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The type key is written only when at least one list is non-empty, so an object with no
		// roles turns into an empty JSON object.
		if (this.jids.length > 0 || this.sids.length > 0) {
			try {
				jo.put("type", JSONUtils.getType(this.getClass()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jo;
	}
}
