/*
 * Static helpers that write a rectangle's x, y, width and height into a JSON object; the overload
 * without an object creates a new JSONObject and passes it to the filling overload.
 */
package com.fr.json;

/**
 * JSON的一些工具方法
 */
public class JSONUtils {

    private JSONUtils() {
    }

    /**
     * 生成代表矩形的JSON对象: {x:..,y:..,width:..,height:..}
     */
    public static JSONObject putRectangle(double x, double y, double width, double height) throws JSONException {
        return putRectangle(new JSONObject(), x, y, width, height);
    }

    /**
     * 把矩形的位置和大小放进jo, 返回jo
     */
    public static JSONObject putRectangle(JSONObject jo, double x, double y, double width, double height) throws JSONException {
        return jo.put("x", x).put("y", y).put("width", width).put("height", height);
    }
}
