/*
 * Holds a connection name and an SQL string for ad hoc analysis, and produces data by building a
 * DBTableData from them with this object's parameters on each createDataModel call. The two fields
 * travel through JSON under the keys dbName and query, and through XML as DBName and Query child
 * elements. In both formats the superclass handles its own part first, so type, description and
 * parameters stay in the same output.
 */
package com.fr.data.impl;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 用SQL从一个数据连接取数的自助分析数据.
 */
public class ADHOCSQLTableData extends ADHOCTableData {
    public static final int TYPE = 0;

    private String dbConnectionName;
    private String query;

    public int getType() {
        return TYPE;
    }

    public String getIconClass() {
        return "adhoc-sql-icon";
    }

    public String getDbConnectionName() {
        return dbConnectionName;
    }

    public void setDbConnectionName(String dbConnectionName) {
        this.dbConnectionName = dbConnectionName;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public DataModel createDataModel(Calculator calculator) {
        // A new DBTableData is built on every call, so a changed connection name or query takes
        // effect at the next call; the connection is wrapped by name in a NameDatabaseConnection
        // rather than held.
        DBTableData td = new DBTableData(new NameDatabaseConnection(dbConnectionName), query);
        td.setParameters(parameters);
        // A null calculator is replaced by a new one, so callers without a report context can
        // still fetch data.
        return td.createDataModel(calculator == null ? Calculator.createCalculator() : calculator);
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        // Missing keys set the field to null, so parsing a JSON object without them clears earlier
        // values.
        dbConnectionName = jo.optString("dbName", null);
        query = jo.optString("query", null);
    }

    public JSONObject createJSON() throws JSONException {
        return super.createJSON().put("dbName", dbConnectionName).put("query", query);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            if ("DBName".equals(reader.getTagName())) {
                dbConnectionName = reader.getElementValue();
            } else if ("Query".equals(reader.getTagName())) {
                query = reader.getElementValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("DBName").textNode(dbConnectionName).end();
        writer.startTAG("Query").textNode(query).end();
    }

    public boolean equals(Object obj) {
        // Description and parameters from the superclass are not compared.
        return obj instanceof ADHOCSQLTableData
                && ComparatorUtils.equals(dbConnectionName, ((ADHOCSQLTableData) obj).dbConnectionName)
                && ComparatorUtils.equals(query, ((ADHOCSQLTableData) obj).query);
    }

    public int hashCode() {
        // Only the query feeds the hash, which stays consistent with equals because equal objects
        // always have equal queries.
        return query == null ? 0 : query.hashCode();
    }
}
