/*
 * Defines an abstract group used to build custom groupers for adhoc columns. parse reads the
 * numeric type, creates the number, date or string subclass from the same JSON object, and
 * parseGroup then builds a CustomGrouper for a given column name.
 */
package com.fr.adhoc.report.core;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;

public abstract class AdhocGroup extends Adhoc {
    public static final String CONNECTOR = "~";

    public AdhocGroup() {
    }

    /**
     * Type 0 gives a number group, 1 a date group and 2 a string group; any other value throws a
     * JSONException.
     */
    public static AdhocGroup parse(JSONObject jo) throws Exception {
        int type = jo.getInt("type");
        switch(type) {
        case AnalysisGroupContents.NUMBER:
            return new NumberAdhocGroup(jo);
        case AnalysisGroupContents.DATE:
            return new DateAdhocGroup(jo);
        case AnalysisGroupContents.STRING:
            return new StringAdhocGroup(jo);
        default:
            throw new JSONException("a AnalysisGroup JSONObject must has a type field");
        }
    }

    public JSONObject createJSON() throws JSONException {
        return super.createJSON();
    }

    /**
     * Does not call the superclass, so this path never reads "reportIndex", while createJSON still
     * writes it.
     */
    public void parseJSON(JSONObject jo) throws JSONException {
    }

    public abstract CustomGrouper parseGroup(String columnName);

    public static class AnalysisGroupContents {
        public static final int NUMBER = 0;
        public static final int DATE = 1;
        public static final int STRING = 2;

        public AnalysisGroupContents() {
        }
    }
}
