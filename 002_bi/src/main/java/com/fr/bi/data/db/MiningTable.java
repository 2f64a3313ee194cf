/*
 * Keeps the JSON definition of a table made by data mining, together with the table name read from
 * it.
 */
package com.fr.bi.data.db;

import com.fr.json.JSONObject;

/**
 * 数据挖掘生成的表的定义
 */
public class MiningTable {

    private String tableName;

    private JSONObject definition = new JSONObject();

    /**
     * 读取table_name，整个json作为表的定义保存
     */
    public void parseJSON(JSONObject jo) throws Exception {
        tableName = jo.optString("table_name", null);
        // Stored as given, so createJSON returns the very object that was parsed.
        definition = jo;
    }

    public String getTableName() {
        return tableName;
    }

    public JSONObject createJSON() {
        return definition;
    }
}
