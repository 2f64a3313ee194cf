/*
 * Builds a binary expression from two operands, either two columns or one column and the
 * configured constant. The asc flag decides which operand comes first, and getOperator supplies
 * the symbol between them.
 */
package com.fr.adhoc.report.core;

import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;

public class ADHOCExchangeCalculator extends ADHOCCalculator {
    protected boolean asc = true;

    public ADHOCExchangeCalculator() {
    }

    /**
     * With columns "A1" and "B1", type 1 and asc true, this gives "A1-B1"; with only "A1", number
     * "100" and type 3, it gives "A1/100". An empty array gives "".
     */
    protected String parse2FormulaContent(String[] columns) {
        StringBuffer sb = new StringBuffer();
        if(ArrayUtils.isEmpty(columns)) {
            return sb.toString();
        } else {
            String name1 = columns[0];
            String name2;
            if(columns.length == 1) {
                name2 = this.getNumber();
            } else {
                name2 = columns[1];
            }

            return this.parse2Formula(name1, name2);
        }
    }

    /**
     * When asc is false the operands swap, so type 1 with "A1" and "B1" gives "B1-A1".
     */
    protected String parse2Formula(String name1, String name2) {
        StringBuffer sb = new StringBuffer();
        sb.append(this.asc?name1:name2);
        sb.append(this.getOperator());
        sb.append(this.asc?name2:name1);
        return sb.toString();
    }

    public void parseJSON(JSONObject jo) throws Exception {
        super.parseJSON(jo);
        this.asc = jo.getBoolean("asc");
    }

    public JSONObject createJSON() throws Exception {
        JSONObject jo = super.createJSON();
        return jo.put("asc", this.asc);
    }
}
