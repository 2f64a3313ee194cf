/*
 * Base for ad hoc analysis data sets. It keeps an optional description and makes subclasses supply
 * a type number and an icon class. Subclasses call super first in parseJSON, createJSON, readXML
 * and writeXML, then add their own keys or child elements.
 */
package com.fr.data.impl;

import com.fr.data.AbstractParameterTableData;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 自助分析用的数据: 一个类型(SQL或已有的数据集)和说明. 编辑页面用JSON读写它的设置.
 */
public abstract class ADHOCTableData extends AbstractParameterTableData {
    private String description;

    /**
     * 类型号, 与前台的类型选择一致.
     */
    public abstract int getType();

    /**
     * 前台列表中的图标的样式类.
     */
    public abstract String getIconClass();

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 读前台提交的设置.
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        // A missing key sets description to null, so parsing again clears an earlier value.
        description = jo.optString("description", null);
    }

    /**
     * 给前台的设置: type, description和各子类的内容.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("type", getType());
        jo.put("description", description);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Description".equals(reader.getTagName())) {
            description = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // A null description writes no element, and reading such XML leaves the field as it was,
        // which is null for a new object.
        if (description != null) {
            writer.startTAG("Description").textNode(description).end();
        }
    }
}
