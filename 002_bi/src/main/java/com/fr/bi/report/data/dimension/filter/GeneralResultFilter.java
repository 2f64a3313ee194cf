/*
 * Base class for composite filters whose children come from a JSON "condition" array. parseFilter
 * is the factory for every node in the tree. It picks a class from the keys present, then lets
 * that object parse the same JSON, so nested conditions recurse through parseJSON. getUsedTargets
 * collects target names from all children and keeps duplicates.
 */
package com.fr.bi.report.data.dimension.filter;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class GeneralResultFilter implements ResultFilter {

    protected ResultFilter[] childs;

    public GeneralResultFilter() {

    }

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        // Without a "condition" key, childs stays null, and both subclasses treat that as having
        // no children.
        if (jo.has("condition")) {
            JSONArray childs = jo.getJSONArray("condition");
            this.childs = new ResultFilter[childs.length()];
            int clen = this.childs.length;
            for (int i = 0; i < clen; i++) {
                this.childs[i] = parseFilter(childs.getJSONObject(i));
            }
        }
    }


    public static ResultFilter parseFilter(JSONObject jo) throws Exception {
        ResultFilter cv = null;
        // "andor" takes precedence over "expression", which takes precedence over "target_name";
        // any other JSON becomes a current-dimension string filter. Every "andor" value other than
        // "and" gives an OR filter.
        if (jo.has("andor")) {
            if (ComparatorUtils.equals(jo.getString("andor"), "and")) {
                cv = new GeneralANDResultFilter();
            } else {
                cv = new GeneralORResultFilter();
            }
        } else if (jo.has("expression")) {
            cv = new FormulaValueFilter();
        } else if (jo.has("target_name")) {
            cv = new TargetValueDimensionFilter();
        } else {
            cv = new CurrentDimensionValueFilter();
        }

        cv.parseJSON(jo);

        return cv;
    }


    public List<String> getUsedTargets() {
        List<String> list = new ArrayList<String>();

        if (this.childs != null) {
            for (int i = 0, len = childs.length; i < len; i++) {
                if (childs[i] != null) {
                    list.addAll(childs[i].getUsedTargets());
                }
            }
        }
        return list;
    }
}
