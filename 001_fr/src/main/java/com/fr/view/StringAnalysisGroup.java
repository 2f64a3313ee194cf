/*
 * Groups text values into one named group made of the listed texts, with settings for what happens
 * to the remaining values. parseJSON reads the optional name and show-last settings and the
 * required group array of objects with a text key; createJSON writes the same keys back.
 * parseGroup turns the texts into a single ConditionGroup and chooses how values outside it are
 * handled.
 */
package com.fr.view;

import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.ListCondition;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.cellattr.core.group.ConditionGroup;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;

/**
 * 文本的分组
 *
 */
public class StringAnalysisGroup extends AnalysisGroup{
	//名字和构成分组的字符
	private String name, group[];
	//是否显示剩余
	private boolean isShowLast; 
	//是否剩余的组成一组
	private boolean isShowLastAsAGroup;
	//剩余的组名
	private String lastGroupName;
	
	public StringAnalysisGroup(JSONObject jo) throws Exception{
		parseJSON(jo);
	}
	public void parseJSON(JSONObject jo) throws JSONException {
		super.parseJSON(jo);
        if(jo.has("name")){
        	setName(jo.getString("name"));
        }
        if(jo.has("showLast")){
        	isShowLast = jo.getBoolean("showLast");
        }
        if(jo.has("showLastValue")){
        	JSONObject last = jo.getJSONObject("showLastValue");
        	if(last.has("asAGroup")){
        		setShowLastAsAGroup(last.getBoolean("asAGroup"));
        	}
        	if(last.has("name")){
        		setLastGroupName(last.getString("name"));
        	}
        }
        // The group key is read without a has check, so it must be present as an array of objects
        // with a text key.
        initGroup((JSONArray) jo.get("group"));
	}
	
	private void initGroup(JSONArray ja) throws JSONException{
		group = new String[ja.length()];
		for(int i = 0; i < ja.length(); i++){
			group[i] = ja.getJSONObject(i).getString("text");
		}
	}
	  public JSONObject createJSON() throws JSONException {
	        JSONObject jo = super.createJSON();
	        jo.put("name",getName());
	        JSONArray ja= new JSONArray();
	        for(int i = 0; i < group.length; i++){
	        	ja.put(new JSONObject().put("text", group[i]));
	        }
	        jo.put("group", ja);
	        // Show-last settings are written with the same keys that parseJSON reads.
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
		for(int i = 0; i < group.length; i++){
			// Each text gives a condition with operator code 0 on the column, joined into the list
			// with join code 1. An empty group array gives a list with no conditions.
			CommonCondition cc = new CommonCondition(colName,0,group[i]);
			lc.addJoinCondition(1, cc);
		}
		cgp.setCondition(lc);
		cgp.setDisplay(name);
		cg.setConditionGroups(new ConditionGroup[] {cgp});
		cg.setForce(true);
		// When the remaining values are not shown, the grouper uses OTHER_DISCARD. When they are
		// shown, it uses OTHER_MERGE under lastGroupName if asAGroup is set, and OTHER_KEEP
		// otherwise. Both flags default to false when their keys are missing.
		if(isShowLast){
			if(isShowLastAsAGroup){
				cg.setOther(CustomGrouper.OTHER_MERGE);
				cg.setOdisplay(lastGroupName);
			}else{
				cg.setOther(CustomGrouper.OTHER_KEEP);
			}
		}else{
			cg.setOther(CustomGrouper.OTHER_DISCARD);
		}
		return cg;
	}
	
	   protected int getType() {
	        return AnalysisGroupContents.STRING;
	    }
}
