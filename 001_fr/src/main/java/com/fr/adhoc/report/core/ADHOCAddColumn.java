/*
 * Models a user-added computed column whose cell formula comes from an ADHOCCalculator, with
 * optional child added columns nested under it as a tree. parseJSON builds the tree recursively
 * from the "value", "type" and "childColumn" keys, and createJSON writes it back under the same
 * keys. getADHOCAddColumn searches that tree by column name, and getAddColumns counts the
 * descendants. getFormula asks the calculator for the formula at one row, using a map from column
 * names to column indexes.
 */
package com.fr.adhoc.report.core;

import com.fr.base.Formula;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ADHOCAddColumn extends SimpleADHOCColumn {
    private ADHOCCalculator formulaContent;
    private int type;
    private List childAddColumn = new ArrayList();

    public ADHOCAddColumn() {
    }

    public Formula getFormula(Map map, int row) {
        return this.formulaContent.parseFormula(map, row);
    }

    public int getType() {
        return this.type;
    }

    public int getAddColumns() {
        return this.getColumns() - 1;
    }

    /**
     * Counts this node plus every descendant recursively; for example, a node with two childless
     * children gives 1 + 1 + 1 = 3.
     */
    private int getColumns() {
        int i = 1;

        ADHOCAddColumn aac;
        for(Iterator iter = this.childAddColumn.iterator(); iter.hasNext(); i += aac.getColumns()) {
            aac = (ADHOCAddColumn)iter.next();
        }

        return i;
    }

    /**
     * Depth-first search that checks this node first and then each child subtree in list order,
     * returning the first match or null when no node has the name.
     */
    public ADHOCAddColumn getADHOCAddColumn(String colName) {
        if(this.getColumnName().equals(colName))
            return this;
        else {
            Iterator iter = this.iterator();

            ADHOCAddColumn res;
            do {
                if(!iter.hasNext())
                    return null;

                ADHOCAddColumn aac = (ADHOCAddColumn)iter.next();
                res = aac.getADHOCAddColumn(colName);
            } while(res == null);

            return res;
        }
    }

    public Iterator iterator() {
        return this.childAddColumn.iterator();
    }

    /**
     * Reads the calculator's type, so formulaContent must have been set by parseJSON; types 2, 3,
     * 9 and 10 return true.
     */
    public boolean isNeedParse() {
        int type = this.formulaContent.getType();
        return type == 3 || type == 9 || type == 10 || type == 2;
    }

    /**
     * Only types 9 and 10 count as percentages, although the calculator also maps type 3 to "/".
     */
    public boolean isPercentFormat() {
        int type = this.formulaContent.getType();
        return type == 9 || type == 10;
    }

    public JSONObject createJSON() throws Exception {
        JSONObject jo = super.createJSON();
        if(this.formulaContent != null) {
            jo.put("value", this.formulaContent.createJSON());
        }

        jo.put("type", this.type);
        if(this.childAddColumn.size() > 0) {
            Iterator iter = this.childAddColumn.iterator();

            JSONArray ja;
            ADHOCAddColumn child;
            // The loop body fetches the next child and the update clause serializes it, so
            // children are written in list order.
            for(ja = new JSONArray(); iter.hasNext(); ja.put(child.createJSON())) {
                child = (ADHOCAddColumn)iter.next();
            }

            jo.put("childColumn", ja);
        }

        return jo;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        super.parseJSON(jo);
        if(jo.has("value")) {
            this.formulaContent = ADHOCCalculator.parseCalculator(jo.getJSONObject("value"));
        }

        if(jo.has("type")) {
            this.type = jo.getInt("type");
        }

        if(jo.has("childColumn")) {
            JSONArray ja = jo.getJSONArray("childColumn");
            ADHOCAddColumn add;
            // The update clause appends each child after its body has parsed it, so children are
            // added in array order after any already in the list.
            for(int i = 0; i < ja.length(); this.childAddColumn.add(add)) {
                add = new ADHOCAddColumn();
                add.parseJSON(ja.getJSONObject(i));
                ++i;
            }
        }

    }
}
