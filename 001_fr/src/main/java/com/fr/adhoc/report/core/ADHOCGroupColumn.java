/*
 * Describes a column grouped by a custom AdhocGroup, which turns the column's values into grouping
 * rules. The group definition is stored as a JSON string nested inside the column's JSON object.
 */
package com.fr.adhoc.report.core;

import com.fr.json.JSONObject;
import com.fr.report.cell.ADHOCCellElement;
import com.fr.report.cell.ADHOCFilterAndGroupResultCellElement;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.stable.ColumnRow;

public class ADHOCGroupColumn extends SimpleADHOCColumn implements ADHOCGroupAndResultColumn {
    AdhocGroup ag;

    public ADHOCGroupColumn() {
    }

    public void parseJSON(JSONObject jo) throws Exception {
        super.parseJSON(jo);
        if(jo.has("group")) {
            String group = jo.getString("group");
            // The "group" value is a string, so it is parsed a second time into an object before
            // AdhocGroup.parse picks the group kind.
            this.ag = AdhocGroup.parse(new JSONObject(group));
        }

    }

    public JSONObject createJSON() throws Exception {
        JSONObject jo = super.createJSON();
        if(this.ag != null) {
            jo.put("group", this.ag.createJSON().toString());
        }

        return jo;
    }

    /**
     * Needs the group to have been read from "group"; the grouper is built for this column's name.
     */
    public RecordGrouper getGrouper() {
        return this.ag.parseGroup(this.getColumnName());
    }

    public ADHOCCellElement getADHOCCellElement(ColumnRow cr) {
        return new ADHOCFilterAndGroupResultCellElement(cr.getColumn(), cr.getRow(), this.getColumnName());
    }
}
