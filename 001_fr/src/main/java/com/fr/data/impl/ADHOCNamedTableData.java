/*
 * Ad hoc table data that refers to another table data by name; parameters and data models come
 * from a NameTableData built from tableDataName on each call. The name is the only state this
 * class adds. It is carried in JSON as "tableDataName" and in XML as a TableDataName child, next
 * to what the parent class writes, and it alone decides equals and hashCode.
 */
package com.fr.data.impl;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 取服务器上一个已有数据集的自助分析数据.
 */
public class ADHOCNamedTableData extends ADHOCTableData {
    public static final int TYPE = 1;

    private String tableDataName;

    public int getType() {
        return TYPE;
    }

    public String getIconClass() {
        return "adhoc-tabledata-icon";
    }

    public String getTableDataName() {
        return tableDataName;
    }

    public void setTableDataName(String tableDataName) {
        this.tableDataName = tableDataName;
    }

    public ParameterProvider[] getParameters(Calculator calculator) {
        // Nothing is cached: each call builds a new NameTableData from the current name.
        return new NameTableData(tableDataName).getParameters(calculator);
    }

    public DataModel createDataModel(Calculator calculator) {
        return new NameTableData(tableDataName).createDataModel(calculator);
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        // A missing key leaves the name null rather than an empty string.
        tableDataName = jo.optString("tableDataName", null);
    }

    public JSONObject createJSON() throws JSONException {
        return super.createJSON().put("tableDataName", tableDataName);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // The parent reads every node first, and this class only picks the name out of a child
        // node tagged TableDataName.
        if (reader.isChildNode() && "TableDataName".equals(reader.getTagName())) {
            tableDataName = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("TableDataName").textNode(tableDataName).end();
    }

    public boolean equals(Object obj) {
        // Only the name is compared, not the parent class's fields, so two instances with the same
        // name are equal.
        return obj instanceof ADHOCNamedTableData
                && ComparatorUtils.equals(tableDataName, ((ADHOCNamedTableData) obj).tableDataName);
    }

    public int hashCode() {
        // Matches equals: a null name hashes to 0.
        return tableDataName == null ? 0 : tableDataName.hashCode();
    }
}
