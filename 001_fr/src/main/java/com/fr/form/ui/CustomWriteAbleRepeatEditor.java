/*
 * Base for editors that can accept values outside their options and can drop duplicate options.
 * Both flags default to true. The client config always carries customData but carries norepeat
 * only when it is true. In XML only a false value is written, since a missing tag leaves the
 * default true on read.
 */
package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 可以输入选项之外的值(自定义值), 可以去掉重复选项的编辑器
 */
public abstract class CustomWriteAbleRepeatEditor extends DirectWriteEditor {

    /**
     * 是否允许自定义值. 默认允许, 只有false写入xml
     */
    private boolean customData = true;
    /**
     * 是否去掉重复的选项. 默认去掉, 只有false写入xml
     */
    private boolean removeRepeat = true;

    public boolean isCustomData() {
        return customData;
    }

    public void setCustomData(boolean customData) {
        this.customData = customData;
    }

    public boolean isRemoveRepeat() {
        return removeRepeat;
    }

    public void setRemoveRepeat(boolean removeRepeat) {
        this.removeRepeat = removeRepeat;
    }

    public JSONObject createJSONConfig(Repository repo, Calculator c) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, c);
        // customData is sent whether true or false, while a false removeRepeat shows only as a
        // missing norepeat key.
        jo.put("customData", customData);
        if (removeRepeat) {
            jo.put("norepeat", true);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String nodeName = reader.getTagName();
            if ("CustomData".equals(nodeName)) {
                // Boolean.valueOf gives true only for "true" in any case, so any other text,
                // including an empty element, reads as false.
                customData = Boolean.valueOf(reader.getElementValue()).booleanValue();
            } else if ("noRepeat".equals(nodeName)) {
                removeRepeat = Boolean.valueOf(reader.getElementValue()).booleanValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Only non-default values are written; a reader that finds no tag keeps the default true.
        if (!customData) {
            writer.startTAG("CustomData").textNode(String.valueOf(customData)).end();
        }
        if (!removeRepeat) {
            writer.startTAG("noRepeat").textNode(String.valueOf(removeRepeat)).end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof CustomWriteAbleRepeatEditor && super.equals(obj)
                && customData == ((CustomWriteAbleRepeatEditor) obj).customData
                && removeRepeat == ((CustomWriteAbleRepeatEditor) obj).removeRepeat;
    }
}
