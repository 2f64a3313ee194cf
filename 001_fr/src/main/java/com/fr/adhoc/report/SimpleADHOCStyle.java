/*
 * Calls the inherited initStyles on construction; createJSON returns null and parseJSON reads
 * nothing.
 */
package com.fr.adhoc.report;

import com.fr.json.JSONObject;

public class SimpleADHOCStyle extends AbstractADHOCStyle {

	public SimpleADHOCStyle() {
		initStyles();
	}

	public JSONObject createJSON() throws Exception {
		return null;
	}

	public void parseJSON(JSONObject jo) throws Exception {

	}

}
