/*
 * Reads how a widget places dimension and target names: each JSON array of arrays becomes a
 * String[][] with one row per area.
 */
package com.fr.bi.report.data;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

/**
 * 组件中维度和指标的摆放：每组为一个区域中的名字
 */
public class BIReportSetting {

    /**
     * 各区域的维度名
     */
    protected String[][] groups_of_dimensions = new String[0][];

    /**
     * 各区域的指标名
     */
    protected String[][] groups_of_targets = new String[0][];

    /**
     * 读取groups_of_dimensions和groups_of_targets，都是名字数组的数组
     */
    public void parseJSON(JSONObject jo) throws Exception {
        // A missing key keeps the current value, which starts as an empty array rather than null.
        if (jo.has("groups_of_dimensions")) {
            groups_of_dimensions = toArrays(jo.getJSONArray("groups_of_dimensions"));
        }
        if (jo.has("groups_of_targets")) {
            groups_of_targets = toArrays(jo.getJSONArray("groups_of_targets"));
        }
    }

    /**
     * Example: [["a","b"],["c"]] becomes a ragged array whose rows have lengths 2 and 1.
     */
    private static String[][] toArrays(JSONArray ja) throws Exception {
        String[][] result = new String[ja.length()][];
        for (int i = 0; i < result.length; i++) {
            JSONArray names = ja.getJSONArray(i);
            result[i] = new String[names.length()];
            for (int j = 0; j < names.length(); j++) {
                result[i][j] = names.getString(j);
            }
        }
        return result;
    }
}
