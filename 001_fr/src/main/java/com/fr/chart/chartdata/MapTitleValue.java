/*
 * Holds one value shown on a map area: a title, which MapSingleLayerTableDefinition fills with a
 * series name, and a double value. It serializes to a JSON object with title and value keys.
 * Cloning is shallow, which still copies it fully because the fields are a String and a primitive.
 */
package com.fr.chart.chartdata;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.Serializable;

/**
 * 地图区域上的一项值: 标题(系列名)和值
 */
public class MapTitleValue implements Serializable, Cloneable {

    private static final long serialVersionUID = 5287350186428233217L;

    private String title;
    private double value;

    public MapTitleValue() {
    }

    public MapTitleValue(String title, double value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = new JSONObject();
        js.put("title", title);
        js.put("value", value);
        return js;
    }

    public boolean equals(Object ob) {
        return ob instanceof MapTitleValue
                && ComparatorUtils.equals(((MapTitleValue) ob).title, title)
                && ((MapTitleValue) ob).value == value;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
