/*
 * Groups a text column by a fixed list of values, and chooses how the remaining values are
 * handled. parseJSON reads the display name, the value list and the optional show-last settings,
 * and createJSON writes them back. parseGroup turns the list into a single condition group that
 * carries the display name.
 */
package com.fr.adhoc.report.core;

import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.ListCondition;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.cellattr.core.group.ConditionGroup;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;

public class StringAdhocGroup extends AdhocGroup {
	private String name;
	private String[] group;
	// 是否需要"非"字段，即设置属于该组的第一个状态判断：不是 or 是
	private boolean isShowLast;
	// 在于isShowLast同时为true的情况下，判断是不是需要将其他字段当作一个分组进行显示
	// 如果为true，则按照分组的第一个状态处理，如果为false，则按照第二个状态处理
	private boolean isShowLastAsAGroup;
	// 在isShowLastAsAGroup为true的情况下，该字段为group的名称
	private String lastGroupName;

	public StringAdhocGroup(JSONObject jo) throws Exception {
		parseJSON(jo);
	}

	@Override
	protected int getType() {
		return 2;
	}

	public void parseJSON(JSONObject jo) throws JSONException {
		super.parseJSON(jo);
		// 如果没有这些json字段，采取默认值
		if (jo.has("name")) {
			setName(jo.getString("name"));
		}
		if (jo.has("showLast")) {
			isShowLast = jo.getBoolean("showLast");
		}
		if (jo.has("showLastValue")) {
			JSONObject last = jo.getJSONObject("showLastValue");
			if (last.has("asAGroup")) {
				setShowLastAsAGroup(last.getBoolean("asAGroup"));
			}
			if (last.has("name")) {
				setLastGroupName(last.getString("name"));
			}
		}
		// Unlike the keys above, "group" is read without a check, and each entry must be an object
		// with a "text" field.
		initGroup((JSONArray) jo.get("group"));
	}

	/**
	 * An empty array gives a group with no value conditions.
	 */
	private void initGroup(JSONArray ja) throws JSONException {
		group = new String[ja.length()];
		for (int i = 0; i < ja.length(); i++) {
			group[i] = ja.getJSONObject(i).getString("text");
		}
	}

	/**
	 * Show-last settings are written with the same keys that parseJSON reads.
	 */
	public JSONObject createJSON() throws JSONException {
		JSONObject jo = super.createJSON();
		jo.put("name", getName());
		JSONArray ja = new JSONArray();
		for (int i = 0; i < group.length; i++) {
			ja.put(new JSONObject().put("text", group[i]));
		}
		jo.put("group", ja);
		jo.put("showLast", isShowLast);
		jo.put("showLastValue", new JSONObject().put("asAGroup", isShowLastAsAGroup()).put("name", getLastGroupName()));
		return jo;
	}

	public String getName() {
		return name;
	}

	private void setName(String name) {
		this.name = name;
	}

	public boolean isShowLastAsAGroup() {
		return isShowLastAsAGroup;
	}

	private void setShowLastAsAGroup(boolean isShowLastAsAGroup) {
		this.isShowLastAsAGroup = isShowLastAsAGroup;
	}

	public String getLastGroupName() {
		return lastGroupName;
	}

	private void setLastGroupName(String lastGroupName) {
		this.lastGroupName = lastGroupName;
	}

	public CustomGrouper parseGroup(String colName) {
		CustomGrouper cg = new CustomGrouper();
		ConditionGroup cgp = new ConditionGroup();
		ListCondition lc = new ListCondition();
		// Each listed value becomes its own condition on the column, and all of them are joined
		// into one list with join code 1.
		for (int i = 0; i < group.length; i++) {
			CommonCondition cc = new CommonCondition(colName, 0, group[i]);
			lc.addJoinCondition(1, cc);
		}
		cgp.setCondition(lc);
		cgp.setDisplay(name);
		cg.setConditionGroups(new ConditionGroup[] { cgp });
		cg.setForce(true);
		// The two flags pick the mode for values outside the list: both true gives OTHER_MERGE
		// with lastGroupName as its display, showLast alone gives OTHER_KEEP, and showLast false
		// gives OTHER_DISCARD. lastGroupName is read only in the first case.
		if (isShowLast) {
			if (isShowLastAsAGroup) {
				cg.setOther(CustomGrouper.OTHER_MERGE);
				cg.setOdisplay(lastGroupName);
			} else {
				cg.setOther(CustomGrouper.OTHER_KEEP);
			}
		} else {
			cg.setOther(CustomGrouper.OTHER_DISCARD);
		}
		return cg;
	}

}
