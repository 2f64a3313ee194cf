/*
 * Builds the argument text of a one-argument function from the single column picked by the
 * "selected" index.
 */
package com.fr.adhoc.report.core;

import com.fr.json.JSONObject;

public class ADHOCSelectFunctionCalculator extends ADHOCFunctionCalculator {
    private int selectIndex = -1;

    public ADHOCSelectFunctionCalculator() {
    }

    /**
     * Returns "" when the index is outside the array, including the default -1. For column "A1":
     * type 4 with number "2" gives "A1,2", type 6 gives "A1,0", and type 8 gives "A1)", closing
     * the ABS opened by the "SQRT(ABS" operator.
     */
    protected String createFunctionContent(String[] columns) {
        StringBuffer sb = new StringBuffer();
        if(this.selectIndex >= 0 && this.selectIndex <= columns.length - 1) {
            sb.append(columns[this.selectIndex]);
            if(this.getType() == 4) {
                sb.append(",").append(this.getNumber());
            }

            if(this.getType() == 8) {
                sb.append(")");
            }

            if(this.getType() == 6) {
                sb.append(",0");
            }

            return sb.toString();
        } else {
            return sb.toString();
        }
    }

    public void parseJSON(JSONObject jo) throws Exception {
        super.parseJSON(jo);
        this.selectIndex = jo.getInt("selected");
    }

    public JSONObject createJSON() throws Exception {
        JSONObject jo = super.createJSON();
        return jo.put("selected", this.selectIndex);
    }
}
