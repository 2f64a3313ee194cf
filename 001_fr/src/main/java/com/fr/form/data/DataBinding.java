/*
 * Names one column of a data set for a widget value and converts to and from a JSON text. toString
 * writes only the fields that are set, and String2DataBinding reads that text back, so a binding
 * survives the round trip. equals compares both names, and hashCode uses the JSON text built from
 * the same two fields.
 */
package com.fr.form.data;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.io.Serializable;

/**
 * 控件值绑定到数据集的一列: 数据集名和列名. 文字形式是json, 如{"dataSourceName":"ds1","dataBindingKey":"name"}
 */
public class DataBinding implements Serializable, Cloneable {

    private static final String DATA_SOURCE = "dataSourceName";
    private static final String DATA_KEY = "dataBindingKey";

    private String dataSourceName;
    private String dataBindingKey;

    public DataBinding() {
    }

    public DataBinding(String dataSourceName, String dataBindingKey) {
        this.dataSourceName = dataSourceName;
        this.dataBindingKey = dataBindingKey;
    }

    /**
     * 由toString的文字建立数据绑定
     *
     * @param text json文字
     * @return 数据绑定, 文字为空或不是json时为一个空的绑定
     */
    public static DataBinding String2DataBinding(String text) {
        DataBinding db = new DataBinding();
        // Blank text gives a binding with both names null.
        if (StringUtils.isBlank(text)) {
            return db;
        }
        try {
            // If the text is not valid JSON, the constructor throws before either field is set, so
            // the error is logged and an empty binding is returned.
            JSONObject jo = new JSONObject(text);
            // optString with a null default leaves a field null when its key is missing.
            db.dataSourceName = jo.optString(DATA_SOURCE, null);
            db.dataBindingKey = jo.optString(DATA_KEY, null);
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return db;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    public String getDataBindingKey() {
        return dataBindingKey;
    }

    public void setDataBindingKey(String dataBindingKey) {
        this.dataBindingKey = dataBindingKey;
    }

    /**
     * 数据集名和列名都有时才可以取值
     *
     * @return 是否有效
     */
    public boolean validate() {
        // Example: ("ds1", " ") is not valid because the column name is blank.
        return StringUtils.isNotBlank(dataSourceName) && StringUtils.isNotBlank(dataBindingKey);
    }

    public String toString() {
        JSONObject jo = new JSONObject();
        try {
            // Null fields are left out, so an empty binding prints as {}.
            if (dataSourceName != null) {
                jo.put(DATA_SOURCE, dataSourceName);
            }
            if (dataBindingKey != null) {
                jo.put(DATA_KEY, dataBindingKey);
            }
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return jo.toString();
    }

    public boolean equals(Object obj) {
        return obj instanceof DataBinding
                && ComparatorUtils.equals(dataSourceName, ((DataBinding) obj).dataSourceName)
                && ComparatorUtils.equals(dataBindingKey, ((DataBinding) obj).dataBindingKey);
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
