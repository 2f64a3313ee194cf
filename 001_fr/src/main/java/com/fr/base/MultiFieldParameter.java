/*
 * Holds a parameter made of several named fields, keeping field names in insertion order with one
 * value each. Values come in from a JSON array through parseValueJSON or one at a time, and leave
 * as a JSONObject. The XML form written and read here carries only the field names, so values are
 * not stored there and come back as null.
 */
package com.fr.base;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 流程里的多栏位参数: 一个参数由多个栏位组成, 值是各栏位的值. 提交时以JSON保存在流程表(FR_T_流程名)的同名列.
 */
public class MultiFieldParameter extends Parameter {

    public static final String XML_TAG = "MultiFieldParameter";

    /**
     * 栏位名到值, 按定义的顺序
     */
    private Map fieldValues = new LinkedHashMap();
    private String processName;

    public MultiFieldParameter() {
    }

    public MultiFieldParameter(String name) {
        super(name);
    }

    /**
     * 所有栏位名
     *
     * @return 栏位名
     */
    public Set getAllFiledName() {
        return new LinkedHashSet(fieldValues.keySet());
    }

    /**
     * 设置一个栏位的值
     *
     * @param fieldName 栏位名
     * @param value     值
     */
    public void setSingleParaValue(String fieldName, Object value) {
        fieldValues.put(fieldName, value);
    }

    /**
     * 各栏位的值
     *
     * @return 栏位名到值
     * @throws JSONException 转换出错
     */
    public JSONObject getJSONObjectValue() throws JSONException {
        JSONObject jo = new JSONObject();
        for (Iterator it = fieldValues.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            // Null values are written as empty strings, e.g. fields a→1 and b→null give
            // {"a":1,"b":""}.
            jo.put((String) entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return jo;
    }

    /**
     * 从前台传来的JSON读栏位: 每个元素为{name: 栏位名, value: 值}或只有栏位名的字符串
     *
     * @param ja 栏位
     * @throws JSONException 格式出错
     */
    public void parseValueJSON(JSONArray ja) throws JSONException {
        // Clearing first makes the array replace the whole field set; order follows the array, and
        // a repeated name keeps its first position but takes the later value.
        fieldValues.clear();
        for (int i = 0; i < ja.length(); i++) {
            Object item = ja.get(i);
            if (item instanceof JSONObject) {
                JSONObject jo = (JSONObject) item;
                // An object without a value key records the field with a null value.
                fieldValues.put(jo.getString("name"), jo.has("value") ? jo.get("value") : null);
            } else if (item != null) {
                // A non-object element is taken by its string form as a field name with no value.
                fieldValues.put(item.toString(), null);
            }
        }
    }

    /**
     * 作为数据集时的名字(即参数名)
     *
     * @return 名字
     */
    public String getFieldName() {
        return getName();
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String xmlTag() {
        return XML_TAG;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only a Field child element adds a name, and its value is left null because writeXML
        // stores none.
        if (reader.isChildNode() && "Field".equals(reader.getTagName())) {
            String fieldName = reader.getAttrAsString("name", null);
            if (fieldName != null) {
                fieldValues.put(fieldName, null);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        for (Iterator it = fieldValues.keySet().iterator(); it.hasNext(); ) {
            writer.startTAG("Field").attr("name", (String) it.next()).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        MultiFieldParameter cloned = (MultiFieldParameter) super.clone();
        // The map is copied so the clone can change its fields independently, but the value
        // objects themselves are shared.
        cloned.fieldValues = new LinkedHashMap(fieldValues);
        return cloned;
    }
}
