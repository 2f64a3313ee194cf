/*
 * Bubble-chart data point that adds an x coordinate and a bubble size to the inherited value,
 * which serves as y.
 */
package com.fr.chart.chartglyph;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 气泡图的数据点: x值, y值(即getValue)和气泡大小
 */
public class DataPoint4Bubble extends DataPoint {

    private static final long serialVersionUID = 1992408287236590372L;

    private double x;
    private double sizeValue;

    public DataPoint4Bubble() {
    }

    public String getType() {
        return "DataPoint4Bubble";
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getSizeValue() {
        return sizeValue;
    }

    public void setSizeValue(double sizeValue) {
        this.sizeValue = sizeValue;
    }

    public boolean equals(Object ob) {
        // The other object must be a bubble point with equal x and size, as well as passing every
        // check the parent makes.
        return ob instanceof DataPoint4Bubble
                && ((DataPoint4Bubble) ob).x == x
                && ((DataPoint4Bubble) ob).sizeValue == sizeValue
                && super.equals(ob);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        // Adds x and sizeValue to the parent's JSON.
        js.put("x", x);
        js.put("sizeValue", sizeValue);
        return js;
    }
}
