/*
 * Adds a field name to the four-part table identity. Equality, hashing, JSON and toString all
 * build on the parent's table versions, so a field is the same only when its table and its field
 * name both match.
 */
package com.fr.bi.data;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 字段定义的公共部分
 */
public abstract class BIAbstractFieldDefine extends BIAbstractTableDefine implements BIFieldDefine {
    private static final long serialVersionUID = 2409384478014893427L;

    protected String fieldName;

    public BIAbstractFieldDefine() {
    }

    public BIAbstractFieldDefine(String dbName, String schema, String tableName, String dbLink, String fieldName) {
        super(dbName, schema, tableName, dbLink);
        this.fieldName = fieldName;
    }

    @Override
    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * @return 同一张表的同一字段时返回true
     */
    public boolean fieldEquals(BIFieldDefine field) {
        // Reuses the table comparison and then compares names, so two fields with the same name in
        // different tables differ.
        return tableEquals(field) && ComparatorUtils.equals(fieldName, field.getFieldName());
    }

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        super.parseJSON(jo);
        // A missing field_name becomes null rather than an empty string.
        fieldName = jo.optString("field_name", null);
    }

    @Override
    public JSONObject createJSON() throws JSONException {
        return super.createJSON().put("field_name", fieldName);
    }

    @Override
    public int hashCode() {
        // Built on tableHashCode, which covers the same four parts that tableEquals compares, so
        // objects that are equal always hash alike.
        return 31 * tableHashCode() + (fieldName == null ? 0 : fieldName.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        // Requires the exact same runtime class, so a BITableField and a BIDataColumn for the same
        // field are never equal, although fieldEquals says they match.
        return obj != null && obj.getClass() == getClass() && fieldEquals((BIFieldDefine) obj);
    }

    @Override
    public String toString() {
        return super.toString() + "." + fieldName;
    }
}
