package com.fr.adhoc.report;

import com.fr.json.JSONObject;

import java.awt.Color;

public class CrossedADHOCStyle extends AbstractADHOCStyle {
	
	public CrossedADHOCStyle() {
		initStyles();
	}
	
    public JSONObject createJSON() throws Exception {
        JSONObject json = new JSONObject();
        
        return json;
    }

    public void parseJSON(JSONObject json) throws Exception {
		if(json.has("border")){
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
