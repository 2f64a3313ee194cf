/*
 * Shared base for fields attached to a table. Subclasses call parseCommon to read the table key
 * and new field name, and call asJsonCommon to start their output object before adding their own
 * keys; each subclass defines its own change hash.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.json.JSONObject;

/**
 * 表上附加的字段(分组、公式、层级)的公共部分：所在的表和新字段名
 */
public abstract class BIFieldRelation {

    protected BITableKey tableKey;

    protected String fieldName;

    /**
     * 读取table_infor({connection_name, schema_name, table_name, dbLink})和field_name
     */
    protected void parseCommon(JSONObject jo) throws Exception {
        JSONObject table = jo.getJSONObject("table_infor");
        tableKey = new BITableKey(table.getString("connection_name"), table.optString("schema_name", null),
                table.getString("table_name"), table.optString("dbLink", null));
        // Optional and left null when absent, whereas the connection and table names inside
        // table_infor are read with getString.
        fieldName = jo.optString("field_name", null);
    }

    protected JSONObject asJsonCommon() throws Exception {
        return new JSONObject().put("table_infor", tableKey.createJSON()).put("field_name", fieldName);
    }

    /**
     * @return 前台用的json，也用于保存
     */
    public abstract JSONObject asJsonObject() throws Exception;

    /**
     * @return 定义变了就不同，生成cube时用来判断是否要重新生成
     */
    public abstract int getColumnChangedHashCode();

    public BITableKey getTableKey() {
        return tableKey;
    }

    public String getFieldName() {
        return fieldName;
    }
}
