/*
 * Maps each field name of an imported Excel table to its Excel column name. The map can be written
 * as JSON or as XML and rebuilt from XML. Insertion order is kept in all three forms.
 */
package com.fr.bi.data.db;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 由Excel导入的表：字段名到Excel中的列名
 */
public class FieldExcelColumn implements XMLable {
    private static final long serialVersionUID = 2167304012655549434L;

    public static final String XML_TAG = "FieldExcelColumn";

    /**
     * LinkedHashMap keeps fields in the order they were read, and that order is also the order of
     * the JSON and XML output.
     */
    private Map<String, String> columns = new LinkedHashMap<String, String>();

    public JSONObject createJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        for (Map.Entry<String, String> entry : columns.entrySet()) {
            jo.put(entry.getKey(), entry.getValue());
        }
        return jo;
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (Map.Entry<String, String> entry : columns.entrySet()) {
            writer.startTAG("Column").attr("field_name", entry.getKey()).attr("excel_column", entry.getValue()).end();
        }
        writer.end();
    }

    @Override
    public void readXML(XMLableReader reader) {
        // The attribute callback for the element clears the map first, so reading into a used
        // object replaces its entries.
        if (reader.isAttr()) {
            columns.clear();
        } else if (reader.isChildNode() && "Column".equals(reader.getTagName())) {
            // Missing attributes become empty strings. A repeated field name overwrites the
            // earlier value but keeps its first position.
            columns.put(reader.getAttrAsString("field_name", ""), reader.getAttrAsString("excel_column", ""));
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        FieldExcelColumn column = (FieldExcelColumn) super.clone();
        // The map is copied so the clone and the original can change their entries separately.
        column.columns = new LinkedHashMap<String, String>(columns);
        return column;
    }
}
