/*
 * Reads a table report's layout from JSON after the base parse. The first target group becomes the
 * summary fields, the first dimension group the rows and the second the columns. The "style"
 * object sets the expand-all and freeze flags. Getters turn arrays that were never set into empty
 * ones.
 */
package com.fr.bi.report.data;

import com.fr.json.JSONObject;

public class BITableReportSetting extends BIReportSetting {
	private String[] sumary;
	protected String[] column;
	protected String[] row;
	
	private boolean expandAll;
	
	private boolean freeze;
	
	public void parseJSON(JSONObject jo) throws Exception {
		super.parseJSON(jo);
		if(groups_of_targets.length > 0) {
			sumary = groups_of_targets[0];
		}
		if(groups_of_dimensions.length > 0) {
			row = groups_of_dimensions[0];
		}
		// With only one dimension group, column stays null until getColumn replaces it with an
		// empty array.
		if(groups_of_dimensions.length > 1) {
			column = groups_of_dimensions[1];
		}
		if(jo.has("style")){
			JSONObject topJo = jo.getJSONObject("style");
			if(topJo.has("expand")){
				expandAll = topJo.getBoolean("expand");
			}
			if(topJo.has("freeze")){
				freeze = topJo.getBoolean("freeze");
			}
		}
	}
	
	public void setSelectedSwitchable(String name) {
		if(name != null) {
			// Requires row to be non-null, meaning a dimension group was parsed or getRow was
			// called first. Only the first row field is replaced, and only when a name is given.
			if(row.length > 0) {
				row[0] = name;
			}
		}
	}
	
	public String[] getSumary() {
		// Created lazily and stored, so later calls return the same empty array.
		if(sumary == null) {
			sumary = new String[0];
		}
		return sumary;
	}
	
	public String[] getRow(){
		if(row == null) {
			row = new String[0];
		}
		return row;
	}
	
	public String[] getColumn(){
		if(column == null) {
			column = new String[0];
		}
		return column;
	}

	public boolean isExpandAll() {
		return expandAll;
	}

	public boolean isFreeze() {
		return freeze;
	}
	
}
