/*
 * Builds levels from an id field and a parent-id field. createLevels first maps each non-null id
 * to its parent. For each row it then walks up that map, putting each id in front, so the path
 * runs from the root down to the row. The first getColumnLength entries of the path become the
 * levels.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 编号字段加上级编号字段组成的层级
 */
public class BITwoFieldUnionRelation extends BIFieldUnionRelation {

    private String parentIdFieldName;

    /**
     * 读取公共部分和parentid_field_name
     */
    public static BITwoFieldUnionRelation parseJson(JSONObject jo) throws Exception {
        BITwoFieldUnionRelation relation = new BITwoFieldUnionRelation();
        relation.parseCommon(jo);
        relation.parentIdFieldName = jo.getString("parentid_field_name");
        return relation;
    }

    @Override
    public JSONObject asJsonObject() throws Exception {
        return asJsonCommon().put("parentid_field_name", parentIdFieldName);
    }

    @Override
    public String[] getUsedFieldNames() {
        return new String[]{idFieldName, parentIdFieldName};
    }

    /**
     * 每行沿上级编号找到根，遇到环时停止
     */
    @Override
    protected String[][] createLevels(String[][] values) {
        String[] ids = values[0];
        String[] parents = values[1];
        Map<String, String> parentMap = new HashMap<String, String>();
        for (int row = 0; row < ids.length; row++) {
            if (ids[row] != null) {
                // When an id repeats, the parent from the later row wins.
                parentMap.put(ids[row], parents[row]);
            }
        }
        String[][] levels = new String[ids.length][getColumnLength()];
        for (int row = 0; row < ids.length; row++) {
            List<String> path = new ArrayList<String>();
            Set<String> visited = new HashSet<String>();
            // The walk ends at a null id (including a parent absent from the map) or at an id
            // already seen; with a→null, b→a, c→b row c gives [a, b, c], and the cycle x→y, y→x
            // gives [y, x] for row x.
            for (String id = ids[row]; id != null && visited.add(id); id = parentMap.get(id)) {
                path.add(0, id);
            }
            // Deep paths keep only the levels nearest the root; short paths leave the remaining
            // levels null.
            for (int i = 0; i < getColumnLength() && i < path.size(); i++) {
                levels[row][i] = path.get(i);
            }
        }
        return levels;
    }
}
