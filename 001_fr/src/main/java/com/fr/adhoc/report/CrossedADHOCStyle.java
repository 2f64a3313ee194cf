/*
 * Style set for crossed reports. The constructor applies the base defaults, then parseJSON
 * recolours content borders, header backgrounds, header borders and content background from the
 * optional keys, in that order.
 */
package com.fr.adhoc.report;

import com.fr.json.JSONObject;

import java.awt.Color;

public class CrossedADHOCStyle extends AbstractADHOCStyle implements Cloneable {
	
	public CrossedADHOCStyle() {
		initStyles();
	}
	
    public JSONObject createJSON() throws Exception {
        return new JSONObject();
    }

    /**
     * The styles are derived, never changed in place, so a field-by-field copy is enough.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void parseJSON(JSONObject json) throws Exception {
		if(json.has("border")){
			// Each value must be a String that Color.decode accepts, such as "#FFFFFF"; otherwise
			// a cast or number-format exception propagates.
			setContentBorderColor(Color.decode((String)json.get("border")));
		}
		if(json.has("title")){
			setHeaderBackgroud(Color.decode((String)json.get("title")));
		}
		if(json.has("titleBorder")){
			setHeaderBorder(Color.decode((String)json.get("titleBorder")));
		}
		if(json.has("background")){
			setContentBackground(Color.decode((String)json.get("background")));
		}

    }

}
