/*
 * Holds the display names of one table and of its fields, filled either from JSON through
 * parseJSON or from XML through readXML. writeXML stores the table text as an attribute of the
 * root tag and writes one Field child per field, the same shape that readXML reads back.
 */
package com.fr.bi.aconfig;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一张表和它的字段在前台显示的名字
 */
public class BITableTranslater implements XMLable {
    private static final long serialVersionUID = -1206390467016096113L;

    public static final String XML_TAG = "BITableTranslater";

    private String tableText;

    /**
     * 字段名到显示名
     */
    private Map<String, String> fieldTexts = new LinkedHashMap<String, String>();

    /**
     * 读取table_name_text和fields(字段名到显示名)
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        // A missing table_name_text leaves the table text null, so translateTableName falls back
        // to the table name.
        tableText = jo.optString("table_name_text", null);
        fieldTexts.clear();
        JSONObject fields = jo.optJSONObject("fields");
        if (fields != null) {
            // The old field names were cleared above, so the map holds only the names in this
            // JSON, in key order.
            for (Iterator it = fields.keys(); it.hasNext(); ) {
                String name = (String) it.next();
                fieldTexts.put(name, fields.getString(name));
            }
        }
    }

    /**
     * @return 没有设置显示名时为表名
     */
    public String translateTableName(String schema, String tableName) {
        return tableText == null ? tableName : tableText;
    }

    /**
     * @return 没有设置显示名时为null
     */
    public String translateFieldName(String fieldName) {
        return fieldTexts.get(fieldName);
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("table_name_text", tableText);
        for (Map.Entry<String, String> entry : fieldTexts.entrySet()) {
            writer.startTAG("Field").attr("name", entry.getKey()).attr("text", entry.getValue()).end();
        }
        writer.end();
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Reading the root attributes resets the field map, so entries from an earlier read do not
        // survive; each Field child then adds one name and text, both defaulting to empty strings.
        if (reader.isAttr()) {
            tableText = reader.getAttrAsString("table_name_text", null);
            fieldTexts.clear();
        } else if (reader.isChildNode() && "Field".equals(reader.getTagName())) {
            fieldTexts.put(reader.getAttrAsString("name", ""), reader.getAttrAsString("text", ""));
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        BITableTranslater translater = (BITableTranslater) super.clone();
        // The field map is copied so that edits to the clone's field names do not reach this
        // object.
        translater.fieldTexts = new LinkedHashMap<String, String>(fieldTexts);
        return translater;
    }
}
