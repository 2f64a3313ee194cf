/*
 * Adds an optional TargetStyle to a named target. Base parsing runs first, then a style is built
 * from "style_conditions" when that key is present.
 */
package com.fr.bi.report.data;

import com.fr.bi.report.data.target.style.TargetStyle;
import com.fr.json.JSONObject;

public abstract class BIStyleTarget extends BITargetAndDimension {

	public BIStyleTarget() {
		super();
	}

	private TargetStyle style;
	
	public void parseJSON(JSONObject jo, long userId)  throws Exception {
		super.parseJSON(jo, userId);
		if(jo.has("style_conditions")) {
			style = new TargetStyle();
			JSONObject _s = jo.getJSONObject("style_conditions");
			style.parseJSON(_s);
		}
	}
	
	/**
	 * Null when the parsed JSON had no "style_conditions" key.
	 */
	public TargetStyle getStyle(){
		return this.style;
	}

}
