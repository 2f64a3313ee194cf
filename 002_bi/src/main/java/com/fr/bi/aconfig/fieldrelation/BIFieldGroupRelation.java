/*
 * Describes a grouping field that maps raw values of a source field onto named groups. parseJson
 * reads the shared part, the source field name and each group's value list into an
 * insertion-ordered map, and asJsonObject writes the groups back in that order. createValueKeyMap
 * inverts the map for per-value lookup. getColumnSize is the length of the longest group name, and
 * getColumnChangedHashCode combines the source field with the groups.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 分组字段：把表中一个字符串字段的值分到自定义的组中，生成一个新的字段
 */
public class BIFieldGroupRelation extends BIFieldRelation {

    private String targetFieldName;

    /**
     * 组名到组中的原始值
     */
    private Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();

    /**
     * 读取table_infor、field_name、target_field_name和groups([{group_name, values}])
     */
    public static BIFieldGroupRelation parseJson(JSONObject jo) throws Exception {
        BIFieldGroupRelation relation = new BIFieldGroupRelation();
        relation.parseCommon(jo);
        relation.targetFieldName = jo.getString("target_field_name");
        JSONArray ja = jo.optJSONArray("groups");
        for (int i = 0; ja != null && i < ja.length(); i++) {
            JSONObject group = ja.getJSONObject(i);
            List<String> values = new ArrayList<String>();
            JSONArray va = group.optJSONArray("values");
            // A group without a "values" array gets an empty list.
            for (int j = 0; va != null && j < va.length(); j++) {
                values.add(va.getString(j));
            }
            relation.groups.put(group.getString("group_name"), values);
        }
        return relation;
    }

    @Override
    public JSONObject asJsonObject() throws Exception {
        JSONArray ja = new JSONArray();
        for (Map.Entry<String, List<String>> entry : groups.entrySet()) {
            ja.put(new JSONObject().put("group_name", entry.getKey()).put("values", new JSONArray(entry.getValue())));
        }
        return asJsonCommon().put("target_field_name", targetFieldName).put("groups", ja);
    }

    /**
     * @return 原始字段名
     */
    public String getTargetFieldName() {
        return targetFieldName;
    }

    public Iterator<String> getGroupNameIterator() {
        return groups.keySet().iterator();
    }

    /**
     * @return 原始值到组名
     */
    public Map<String, String> createValueKeyMap() {
        // If a value appears in several groups, the group iterated last wins because each put
        // overwrites; with groups A=[x] then B=[x], x maps to B.
        Map<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> entry : groups.entrySet()) {
            for (String value : entry.getValue()) {
                map.put(value, entry.getKey());
            }
        }
        return map;
    }

    /**
     * @return 最长的组名的长度
     */
    public int getColumnSize() {
        // Starting at 1 keeps the size at least 1 when there are no groups or all names are empty.
        int size = 1;
        for (String name : groups.keySet()) {
            size = Math.max(size, name.length());
        }
        return size;
    }

    @Override
    public int getColumnChangedHashCode() {
        // The map's hash is a sum over entries while each list's hash depends on order, so
        // reordering groups alone leaves the code unchanged, but reordering values inside a group
        // changes it.
        return 31 * (targetFieldName == null ? 0 : targetFieldName.hashCode()) + groups.hashCode();
    }
}
