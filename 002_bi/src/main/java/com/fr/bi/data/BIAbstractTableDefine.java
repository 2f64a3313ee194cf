/*
 * Holds the four values that identify a table: connection name, schema, table name and dbLink.
 * Subclasses extend this base to add field details. It compares, hashes and writes to JSON using
 * all four values. parseJSON and createJSON use the same JSON keys, and tableEquals and
 * tableHashCode cover the same four values.
 */
package com.fr.bi.data;

import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.Serializable;

/**
 * 表定义的公共部分
 */
public abstract class BIAbstractTableDefine implements BITableDefine, Serializable, Cloneable {
    private static final long serialVersionUID = -3170561779404380512L;

    protected String dbName;
    protected String schema;
    protected String tableName;
    protected String dbLink;

    public BIAbstractTableDefine() {
    }

    public BIAbstractTableDefine(String dbName, String schema, String tableName, String dbLink) {
        this.dbName = dbName;
        this.schema = schema;
        this.tableName = tableName;
        this.dbLink = dbLink;
    }

    @Override
    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    @Override
    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public String getDBLink() {
        return dbLink;
    }

    public void setDBLink(String dbLink) {
        this.dbLink = dbLink;
    }

    /**
     * @return 表的标识：连接.模式.表名，有dbLink时加上@dbLink
     */
    public String getTableString() {
        // Null parts are joined as the text "null", so dbName "db", schema null and table "t" give
        // "db.null.t". A non-null dbLink "l" adds "@l".
        return dbName + "." + schema + "." + tableName + (dbLink == null ? "" : "@" + dbLink);
    }

    @Override
    public BITableKey createKey() {
        return new BITableKey(dbName, schema, tableName, dbLink);
    }

    @Override
    public boolean tableEquals(BITableDefine table) {
        // A null argument gives false. Otherwise each of the four parts is compared in turn, and
        // the first mismatch stops the check.
        return table != null
                && ComparatorUtils.equals(dbName, table.getDbName())
                && ComparatorUtils.equals(schema, table.getSchema())
                && ComparatorUtils.equals(tableName, table.getTableName())
                && ComparatorUtils.equals(dbLink, table.getDBLink());
    }

    /**
     * 读取connection_name, schema_name, table_name, dbLink
     */
    public void parseJSON(JSONObject jo) throws Exception {
        // Each of the four keys becomes null when it is absent, whether it is read with optString
        // or with has/getString. A missing dbLink therefore leaves getTableString without the "@"
        // part.
        dbName = jo.optString("connection_name", null);
        schema = jo.has("schema_name") ? jo.getString("schema_name") : null;
        tableName = jo.optString("table_name", null);
        dbLink = jo.has("dbLink") ? jo.getString("dbLink") : null;
    }

    public JSONObject createJSON() throws JSONException {
        return new JSONObject()
                .put("connection_name", dbName)
                .put("schema_name", schema)
                .put("table_name", tableName)
                .put("dbLink", dbLink);
    }

    /**
     * Standard 31-multiplier combination over the four parts that tableEquals compares, with 0 for
     * a null part. Keep the two methods in step whenever a part is added.
     */
    protected int tableHashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (dbName == null ? 0 : dbName.hashCode());
        result = prime * result + (schema == null ? 0 : schema.hashCode());
        result = prime * result + (tableName == null ? 0 : tableName.hashCode());
        result = prime * result + (dbLink == null ? 0 : dbLink.hashCode());
        return result;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone makes a shallow copy; every field here is a String reference.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable; the checked exception is
            // wrapped only to satisfy the compiler.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        return getTableString();
    }
}
