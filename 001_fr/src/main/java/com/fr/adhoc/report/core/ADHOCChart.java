/*
 * Holds a chart's content and type codes, read from and written to JSON; -1 marks a code that was
 * never set, and parseJSON leaves a field unchanged when its key is absent.
 */
package com.fr.adhoc.report.core;

import com.fr.json.JSONObject;
import com.fr.json.JSONTransform;

public class ADHOCChart implements JSONTransform {
    private int chartContent = -1;
    private int chartType = -1;

    public void parseJSON(JSONObject jo) throws Exception {
        if(jo.has("chartContent")) {
            this.chartContent = jo.getInt("chartContent");
        }

        if(jo.has("chartType")) {
            this.chartType = jo.getInt("chartType");
        }

    }

    public JSONObject createJSON() throws Exception {
        return (new JSONObject()).put("chartContent", this.chartContent).put("chartType", this.chartType);
    }

    public int getChartType() {
        return this.chartType;
    }

    public int getChartContent() {
        return this.chartContent;
    }
}
