/*
 * Stores JSON values in an ArrayList and converts them on the way in and out. The tokener
 * constructor parses array text, the put methods wrap Java values with JSONObject.wrap and store
 * JSONObject.NULL for null, and the accessors convert values back. get methods throw JSONException
 * for a missing or mistyped value, while opt methods return a default instead. Text output goes
 * through JSONObject.valueToString, either compact or indented.
 */
package com.fr.json;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 值的有序序列, 读写JSON文本的数组形式 [value,...]
 */
public class JSONArray {

    private List list;

    public JSONArray() {
        this.list = new ArrayList();
    }

    public JSONArray(Collection collection) {
        this.list = new ArrayList();
        if (collection != null) {
            Iterator it = collection.iterator();
            while (it.hasNext()) {
                // Elements are wrapped one by one; a null collection gives an empty array.
                list.add(JSONObject.wrap(it.next()));
            }
        }
    }

    /**
     * 由JSON文本构造
     */
    public JSONArray(String source) throws JSONException {
        this(new JSONTokener(source));
    }

    public JSONArray(JSONTokener x) throws JSONException {
        this();
        // Parsing is lenient: an empty slot before a comma becomes NULL, ';' also separates
        // values, and a comma right before ']' is accepted. So "[1,,2;3,]" yields 1, NULL, 2, 3.
        if (x.nextClean() != '[') {
            throw x.syntaxError("A JSONArray text must start with '['");
        }
        if (x.nextClean() == ']') {
            return;
        }
        // back() returns the peeked character, so the loop reads the first value itself.
        x.back();
        while (true) {
            if (x.nextClean() == ',') {
                x.back();
                list.add(JSONObject.NULL);
            } else {
                x.back();
                list.add(x.nextValue());
            }
            switch (x.nextClean()) {
                case ';':
                case ',':
                    if (x.nextClean() == ']') {
                        return;
                    }
                    x.back();
                    break;
                case ']':
                    return;
                default:
                    throw x.syntaxError("Expected a ',' or ']'");
            }
        }
    }

    public int length() {
        return list.size();
    }

    public Object get(int index) throws JSONException {
        Object o = opt(index);
        if (o == null) {
            // Reached for an out-of-range index; values stored as JSONObject.NULL are returned
            // rather than thrown.
            throw new JSONException("JSONArray[" + index + "] not found.");
        }
        return o;
    }

    public Object opt(int index) {
        // Negative or too-large indexes give null instead of throwing.
        return index < 0 || index >= list.size() ? null : list.get(index);
    }

    public boolean isNull(int index) {
        return JSONObject.NULL.equals(opt(index));
    }

    public String getString(int index) throws JSONException {
        return get(index).toString();
    }

    public String optString(int index) {
        return optString(index, "");
    }

    public String optString(int index, String defaultValue) {
        Object o = opt(index);
        // Both a missing element and JSON null yield the default.
        return o == null || JSONObject.NULL.equals(o) ? defaultValue : o.toString();
    }

    public int getInt(int index) throws JSONException {
        // Goes through double and truncates toward zero, so 2.9 gives 2 and "-2.9" gives -2.
        return (int) getDouble(index);
    }

    public int optInt(int index) {
        return optInt(index, 0);
    }

    public int optInt(int index, int defaultValue) {
        try {
            // Any failure, including a missing index or non-numeric text, returns the default.
            return getInt(index);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public long getLong(int index) throws JSONException {
        Object o = get(index);
        // Integer-typed numbers are read directly to keep all 64 bits, since a double would lose
        // digits above 2^53.
        if (o instanceof Number && !(o instanceof Double || o instanceof Float)) {
            return ((Number) o).longValue();
        }
        return (long) getDouble(index);
    }

    public long optLong(int index) {
        try {
            return getLong(index);
        } catch (Exception e) {
            return 0;
        }
    }

    public double getDouble(int index) throws JSONException {
        Object o = get(index);
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        try {
            // Strings are parsed, so "3.5" is accepted as 3.5.
            return Double.parseDouble(o.toString());
        } catch (NumberFormatException e) {
            throw new JSONException("JSONArray[" + index + "] is not a number.");
        }
    }

    public double optDouble(int index) {
        try {
            return getDouble(index);
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    public boolean getBoolean(int index) throws JSONException {
        Object o = get(index);
        // Accepts Boolean objects or the strings true and false in any case; 1 or "yes" throws.
        if (Boolean.FALSE.equals(o) || (o instanceof String && "false".equalsIgnoreCase((String) o))) {
            return false;
        } else if (Boolean.TRUE.equals(o) || (o instanceof String && "true".equalsIgnoreCase((String) o))) {
            return true;
        }
        throw new JSONException("JSONArray[" + index + "] is not a Boolean.");
    }

    public boolean optBoolean(int index) {
        try {
            return getBoolean(index);
        } catch (Exception e) {
            return false;
        }
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        Object o = get(index);
        if (o instanceof JSONObject) {
            return (JSONObject) o;
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
    }

    public JSONObject optJSONObject(int index) {
        Object o = opt(index);
        return o instanceof JSONObject ? (JSONObject) o : null;
    }

    public JSONArray getJSONArray(int index) throws JSONException {
        Object o = get(index);
        if (o instanceof JSONArray) {
            return (JSONArray) o;
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONArray.");
    }

    public JSONArray optJSONArray(int index) {
        Object o = opt(index);
        return o instanceof JSONArray ? (JSONArray) o : null;
    }

    /**
     * 在末尾加一个值, null写成JSON的null
     */
    public JSONArray put(Object value) {
        list.add(value == null ? JSONObject.NULL : JSONObject.wrap(value));
        return this;
    }

    public JSONArray put(boolean value) {
        return put(Boolean.valueOf(value));
    }

    public JSONArray put(int value) {
        return put(Integer.valueOf(value));
    }

    public JSONArray put(long value) {
        return put(Long.valueOf(value));
    }

    public JSONArray put(double value) throws JSONException {
        Double d = Double.valueOf(value);
        // testValidity runs before storing; put(Object) with a Double does not call it.
        JSONObject.testValidity(d);
        return put(d);
    }

    /**
     * 放到指定位置, 位置超出长度时中间补NULL
     */
    public JSONArray put(int index, Object value) throws JSONException {
        if (index < 0) {
            throw new JSONException("JSONArray[" + index + "] not found.");
        }
        JSONObject.testValidity(value);
        Object v = value == null ? JSONObject.NULL : JSONObject.wrap(value);
        if (index < list.size()) {
            list.set(index, v);
        } else {
            // Gaps are filled with NULL: putting at index 3 into a 1-element array adds NULL at 1
            // and 2, then the value at 3.
            while (index != list.size()) {
                list.add(JSONObject.NULL);
            }
            list.add(v);
        }
        return this;
    }

    public Object remove(int index) {
        Object o = opt(index);
        // Out-of-range indexes return null and leave the list unchanged.
        if (o != null) {
            list.remove(index);
        }
        return o;
    }

    /**
     * 转成List, 内部的JSONObject和JSONArray也转成Map和List
     */
    public List toList() {
        List result = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            result.add(JSONObject.unwrap(list.get(i)));
        }
        return result;
    }

    /**
     * 用separator连接各个值的JSON文本
     */
    public String join(String separator) throws JSONException {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            // Each value goes through JSONObject.valueToString rather than its own toString.
            sb.append(JSONObject.valueToString(list.get(i)));
        }
        return sb.toString();
    }

    /**
     * 紧凑的JSON文本, 出错时返回null
     */
    public String toString() {
        try {
            return '[' + join(",") + ']';
        } catch (Exception e) {
            return null;
        }
    }

    public String toString(int indentFactor) throws JSONException {
        return toString(indentFactor, 0);
    }

    String toString(int indentFactor, int indent) throws JSONException {
        // An empty array prints as [] with no line breaks.
        if (list.isEmpty()) {
            return "[]";
        }
        // Each element starts on its own line, indented by indent + indentFactor spaces, and the
        // closing bracket is indented by indent. So [1,2] with factor 2 at indent 0 gives the
        // lines "[", "  1,", "  2", "]".
        int newindent = indent + indentFactor;
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < list.size(); i++) {
            sb.append(i == 0 ? "\n" : ",\n");
            for (int j = 0; j < newindent; j++) {
                sb.append(' ');
            }
            // Nested values get the deeper indent, so their own closing brackets line up under
            // this element.
            sb.append(JSONObject.valueToString(list.get(i), indentFactor, newindent));
        }
        sb.append('\n');
        for (int i = 0; i < indent; i++) {
            sb.append(' ');
        }
        return sb.append(']').toString();
    }

    public Writer write(Writer writer) throws JSONException {
        try {
            // Writes the compact form without flushing; an IOException is rethrown as
            // JSONException.
            writer.write(toString());
            return writer;
        } catch (IOException e) {
            throw new JSONException(e);
        }
    }
}
