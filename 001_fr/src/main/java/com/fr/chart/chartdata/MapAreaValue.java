/*
 * Holds one map area: its name and an ordered list of MapTitleValue entries, one per title. It
 * serializes to JSON as areaName plus a titleValues array, and clone walks the list so the copy's
 * title values are independent of the original's.
 */
package com.fr.chart.chartdata;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 地图上一个区域的全部值: 区域名和若干标题值(MapTitleValue)
 */
public class MapAreaValue implements Serializable, Cloneable {

    private static final long serialVersionUID = -5536306389402470396L;

    private String areaName;
    /**
     * Raw list holding only MapTitleValue objects; toJSONObject and clone call methods on each
     * element, so entries must be non-null.
     */
    private List titleValueList = new ArrayList();

    public MapAreaValue() {
    }

    public MapAreaValue(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void addTitleValue(MapTitleValue titleValue) {
        titleValueList.add(titleValue);
    }

    public MapTitleValue getTitleValue(int index) {
        // An out-of-range index returns null instead of throwing.
        return index >= 0 && index < titleValueList.size() ? (MapTitleValue) titleValueList.get(index) : null;
    }

    public int titleValueSize() {
        return titleValueList.size();
    }

    public boolean isTitleValueNull() {
        return titleValueList.isEmpty();
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = new JSONObject();
        js.put("areaName", areaName);
        JSONArray array = new JSONArray();
        for (int i = 0; i < titleValueList.size(); i++) {
            // Each title becomes a nested object, in list order.
            array.put(getTitleValue(i).toJSONObject());
        }
        js.put("titleValues", array);
        return js;
    }

    public boolean equals(Object ob) {
        return ob instanceof MapAreaValue
                && ComparatorUtils.equals(((MapAreaValue) ob).areaName, areaName)
                && ComparatorUtils.equals(((MapAreaValue) ob).titleValueList, titleValueList);
    }

    public Object clone() throws CloneNotSupportedException {
        MapAreaValue cloned = (MapAreaValue) super.clone();
        // super.clone copies the list reference, so a new list is built and each title value
        // cloned; without this the copy and the original would share and change the same entries.
        cloned.titleValueList = new ArrayList();
        for (int i = 0; i < titleValueList.size(); i++) {
            cloned.titleValueList.add(getTitleValue(i).clone());
        }
        return cloned;
    }
}
