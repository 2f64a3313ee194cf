/*
 * Serves as the base of adhoc JSON objects that carry a report index. Subclasses supply the type
 * code that createJSON writes next to that index, and getCellValue reads a display value from a
 * cell.
 */
package com.fr.adhoc.report.core;

import com.fr.base.Formula;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONTransform;
import com.fr.web.core.service.CellAndIndex;

public abstract class Adhoc implements JSONTransform {
    private int reportIndex;

    public Adhoc() {
    }

    public JSONObject createJSON() throws JSONException {
        return (new JSONObject()).put("reportIndex", this.reportIndex).put("type", this.getType());
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        // The index is optional and stays 0 when the key is absent.
        if(jo.has("reportIndex")) {
            this.reportIndex = jo.getInt("reportIndex");
        }

    }

    /**
     * The argument must be a CellAndIndex; a formula cell yields its computed result rather than
     * the Formula object.
     */
    protected Object getCellValue(Object o) {
        Object vobj = ((CellAndIndex)o).getCell().getValue();
        if(vobj instanceof Formula) {
            vobj = ((Formula)vobj).getResult();
        }

        return vobj;
    }

    protected abstract int getType();
}
