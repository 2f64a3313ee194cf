/*
 * An insertion-ordered map from string keys to JSON values that can be parsed from text through
 * JSONTokener and written back as compact or indented JSON text. Values put in pass through
 * testValidity and wrap, so Map, Collection and array values are stored as JSONObject or
 * JSONArray. JSON null is kept as the NULL sentinel, while putting a Java null removes the key.
 * The get methods throw JSONException on a missing key or wrong type; each opt method calls its
 * get counterpart and returns a default on any exception. Output recurses through valueToString,
 * which dispatches on value type and uses quote and numberToString for leaves.
 */
package com.fr.json;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 名值对的无序集合, 读写JSON文本的对象形式 {"name":value,...}.
 * 键保留放入的顺序.
 */
public class JSONObject {

    /**
     * JSON中的null值
     */
    public static final Object NULL = new Null();

    /**
     * Sentinel whose equals accepts both Java null and itself, so NULL.equals(x) is true for an
     * absent value and for a stored JSON null alike; clone returns the same instance and hashCode
     * is fixed at 0, so the singleton stays unique and consistent with equals.
     */
    private static final class Null {
        protected final Object clone() {
            return this;
        }

        public boolean equals(Object object) {
            return object == null || object == this;
        }

        public int hashCode() {
            return 0;
        }

        public String toString() {
            return "null";
        }
    }

    /**
     * A LinkedHashMap keeps insertion order, so both toString forms list keys in the order they
     * were put or parsed.
     */
    private Map map;

    public JSONObject() {
        this.map = new LinkedHashMap();
    }

    /**
     * 由Map构造, Map的值按原样放入
     */
    public JSONObject(Map map) {
        this.map = new LinkedHashMap();
        if (map != null) {
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                // Entries with null values are skipped, and keys are converted with
                // String.valueOf, so two source keys with the same string form collapse into one
                // entry holding the later value.
                if (e.getValue() != null) {
                    this.map.put(String.valueOf(e.getKey()), wrap(e.getValue()));
                }
            }
        }
    }

    /**
     * 由JSON文本构造
     */
    public JSONObject(String source) throws JSONException {
        this(new JSONTokener(source));
    }

    public JSONObject(JSONTokener x) throws JSONException {
        this();
        // The text must open with '{' after any leading whitespace or comments are skipped.
        if (x.nextClean() != '{') {
            throw x.syntaxError("A JSONObject text must begin with '{'");
        }
        while (true) {
            char c = x.nextClean();
            switch (c) {
                // nextClean returns 0 at the end of the text, so running out before the closing
                // brace is a syntax error.
                case 0:
                    throw x.syntaxError("A JSONObject text must end with '}'");
                case '}':
                    return;
                default:
                    // The character just read belongs to the key, so it is pushed back for
                    // nextValue to read again.
                    x.back();
            }
            // Keys are read with nextValue, so quoted and unquoted keys both work; an unquoted key
            // true becomes Boolean.TRUE and then the string "true".
            String key = x.nextValue().toString();
            c = x.nextClean();
            // Accepts ':', '=' or '=>' between key and value; after '=' a character that is not
            // '>' is pushed back as part of the value.
            if (c == '=') {
                if (x.next() != '>') {
                    x.back();
                }
            } else if (c != ':') {
                throw x.syntaxError("Expected a ':' after a key");
            }
            // putOnce throws on a repeated key, so text such as {"a":1,"a":2} fails instead of
            // overwriting.
            putOnce(key, x.nextValue());
            switch (x.nextClean()) {
                // ';' is treated like ',', and a separator directly before '}' is accepted, so
                // {"a":1,} parses as one entry.
                case ';':
                case ',':
                    if (x.nextClean() == '}') {
                        return;
                    }
                    x.back();
                    break;
                case '}':
                    return;
                default:
                    throw x.syntaxError("Expected a ',' or '}'");
            }
        }
    }

    public Object get(String key) throws JSONException {
        Object o = opt(key);
        // A stored NULL sentinel is a non-null object, so get returns it rather than throwing;
        // only an absent key throws.
        if (o == null) {
            throw new JSONException("JSONObject[" + quote(key) + "] not found.");
        }
        return o;
    }

    public Object opt(String key) {
        // A null key yields null directly instead of being looked up in the map.
        return key == null ? null : map.get(key);
    }

    public boolean has(String key) {
        return map.containsKey(key);
    }

    public boolean isNull(String key) {
        // True both for an absent key and for a stored NULL, because Null.equals accepts Java
        // null.
        return NULL.equals(opt(key));
    }

    public String getString(String key) throws JSONException {
        return get(key).toString();
    }

    public String optString(String key) {
        return optString(key, "");
    }

    public String optString(String key, String defaultValue) {
        Object o = opt(key);
        // Absent keys and JSON nulls both give the default; any other value uses its toString, so
        // Integer 5 gives "5".
        return o == null || NULL.equals(o) ? defaultValue : o.toString();
    }

    public int getInt(String key) throws JSONException {
        // The value passes through a double, so the cast truncates toward zero (3.9 gives 3) and
        // saturates at the int limits; a string such as "7" is parsed by toNumber first.
        return (int) toNumber(key, get(key)).doubleValue();
    }

    public int optInt(String key) {
        return optInt(key, 0);
    }

    public int optInt(String key, int defaultValue) {
        // Catches any exception, so a missing key, a non-number and a null key all yield the
        // default.
        try {
            return getInt(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public long getLong(String key) throws JSONException {
        Number n = toNumber(key, get(key));
        // Double and Float values are truncated through a double, while other Number types use
        // longValue so a Long keeps full precision; a numeric string comes back from toNumber as a
        // Double and can lose precision above 2^53.
        return n instanceof Double || n instanceof Float ? (long) n.doubleValue() : n.longValue();
    }

    public long optLong(String key) {
        return optLong(key, 0);
    }

    public long optLong(String key, long defaultValue) {
        try {
            return getLong(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public double getDouble(String key) throws JSONException {
        return toNumber(key, get(key)).doubleValue();
    }

    public double optDouble(String key) {
        // The NaN default lets callers tell a missing or non-numeric value from a real 0.
        return optDouble(key, Double.NaN);
    }

    public double optDouble(String key, double defaultValue) {
        try {
            return getDouble(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public boolean getBoolean(String key) throws JSONException {
        Object o = get(key);
        // Accepts Boolean values or the strings "true" and "false" in any case; anything else,
        // including numbers 0 and 1, throws.
        if (Boolean.FALSE.equals(o) || (o instanceof String && "false".equalsIgnoreCase((String) o))) {
            return false;
        } else if (Boolean.TRUE.equals(o) || (o instanceof String && "true".equalsIgnoreCase((String) o))) {
            return true;
        }
        throw new JSONException("JSONObject[" + quote(key) + "] is not a Boolean.");
    }

    public boolean optBoolean(String key) {
        return optBoolean(key, false);
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        try {
            return getBoolean(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public JSONObject getJSONObject(String key) throws JSONException {
        Object o = get(key);
        if (o instanceof JSONObject) {
            return (JSONObject) o;
        }
        throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONObject.");
    }

    public JSONObject optJSONObject(String key) {
        Object o = opt(key);
        return o instanceof JSONObject ? (JSONObject) o : null;
    }

    public JSONArray getJSONArray(String key) throws JSONException {
        Object o = get(key);
        if (o instanceof JSONArray) {
            return (JSONArray) o;
        }
        throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONArray.");
    }

    public JSONArray optJSONArray(String key) {
        Object o = opt(key);
        return o instanceof JSONArray ? (JSONArray) o : null;
    }

    /**
     * 放入一个值, 值为null时去掉这个键. Map, Collection和数组转成JSONObject, JSONArray.
     */
    public JSONObject put(String key, Object value) throws JSONException {
        // A null key always throws; a null value removes the key instead of storing a JSON null,
        // which callers must write as NULL.
        if (key == null) {
            throw new JSONException("Null key.");
        }
        if (value != null) {
            // testValidity rejects infinite and NaN Double or Float values before wrap converts
            // containers, so put(key, Double.NaN) throws without changing the map.
            testValidity(value);
            map.put(key, wrap(value));
        } else {
            map.remove(key);
        }
        return this;
    }

    public JSONObject put(String key, boolean value) throws JSONException {
        return put(key, Boolean.valueOf(value));
    }

    public JSONObject put(String key, int value) throws JSONException {
        return put(key, Integer.valueOf(value));
    }

    public JSONObject put(String key, long value) throws JSONException {
        return put(key, Long.valueOf(value));
    }

    public JSONObject put(String key, double value) throws JSONException {
        return put(key, Double.valueOf(value));
    }

    /**
     * 键和值都不为null时才放入
     */
    public JSONObject putOpt(String key, Object value) throws JSONException {
        // Unlike put, a null value here leaves any existing entry in place instead of removing it.
        if (key != null && value != null) {
            put(key, value);
        }
        return this;
    }

    /**
     * 放入一个之前没有的键
     */
    public JSONObject putOnce(String key, Object value) throws JSONException {
        if (key != null && value != null) {
            // A stored NULL sentinel counts as present, because opt returns it as a non-null
            // object.
            if (opt(key) != null) {
                throw new JSONException("Duplicate key \"" + key + "\"");
            }
            put(key, value);
        }
        return this;
    }

    /**
     * 往键下面的数组加一个值
     */
    public JSONObject append(String key, Object value) throws JSONException {
        Object o = opt(key);
        // The first append for a key stores a new one-element array, later appends add to that
        // array, and an existing non-array value throws.
        if (o == null) {
            put(key, new JSONArray().put(value));
        } else if (o instanceof JSONArray) {
            ((JSONArray) o).put(value);
        } else {
            throw new JSONException("JSONObject[" + key + "] is not a JSONArray.");
        }
        return this;
    }

    public Object remove(String key) {
        return map.remove(key);
    }

    public Iterator keys() {
        return map.keySet().iterator();
    }

    public int length() {
        return map.size();
    }

    /**
     * 转成Map, 内部的JSONObject和JSONArray也转成Map和List
     */
    public Map toMap() {
        // Nested JSONObject and JSONArray values are converted recursively through unwrap, and the
        // result keeps the key order.
        Map result = new LinkedHashMap();
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            result.put(e.getKey(), unwrap(e.getValue()));
        }
        return result;
    }

    /**
     * Reverses wrap for nested containers and turns the NULL sentinel back into Java null; every
     * other value is returned as the same object.
     */
    static Object unwrap(Object value) {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).toMap();
        } else if (value instanceof JSONArray) {
            return ((JSONArray) value).toList();
        } else if (NULL.equals(value)) {
            return null;
        }
        return value;
    }

    /**
     * 把Map, Collection和数组包装成JSONObject, JSONArray, 其它值不变
     */
    static Object wrap(Object value) {
        // A Map goes through the Map constructor, so its null values are dropped and its keys
        // become strings.
        if (value instanceof Map) {
            return new JSONObject((Map) value);
        } else if (value instanceof Collection) {
            return new JSONArray((Collection) value);
        } else if (value != null && value.getClass().isArray()) {
            JSONArray ja = new JSONArray();
            int len = Array.getLength(value);
            for (int i = 0; i < len; i++) {
                ja.put(Array.get(value, i));
            }
            return ja;
        }
        return value;
    }

    private static Number toNumber(String key, Object o) throws JSONException {
        if (o instanceof Number) {
            return (Number) o;
        }
        try {
            // Non-Number values are converted by toString and Double.valueOf, so "2.5" gives 2.5
            // while "true" or the NULL sentinel's "null" throws.
            return Double.valueOf(o.toString());
        } catch (NumberFormatException e) {
            throw new JSONException("JSONObject[" + quote(key) + "] is not a number.");
        }
    }

    /**
     * Only Double and Float are checked; other Number types and non-numbers always pass.
     */
    static void testValidity(Object o) throws JSONException {
        if (o instanceof Double) {
            if (((Double) o).isInfinite() || ((Double) o).isNaN()) {
                throw new JSONException("JSON does not allow non-finite numbers.");
            }
        } else if (o instanceof Float) {
            if (((Float) o).isInfinite() || ((Float) o).isNaN()) {
                throw new JSONException("JSON does not allow non-finite numbers.");
            }
        }
    }

    /**
     * 把文本转成数字, 布尔或NULL, 都不是就原样返回
     */
    public static Object stringToValue(String s) {
        // The empty string returns early, which also keeps charAt(0) below from failing.
        if ("".equals(s)) {
            return s;
        }
        if ("true".equalsIgnoreCase(s)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(s)) {
            return Boolean.FALSE;
        }
        // Matches in any case, so "NULL" and "Null" also give the sentinel.
        if ("null".equalsIgnoreCase(s)) {
            return NULL;
        }
        char b = s.charAt(0);
        // Only text starting with a digit, '.', '-' or '+' is tried as a number; text such as
        // "abc" falls through to be returned unchanged.
        if ((b >= '0' && b <= '9') || b == '.' || b == '-' || b == '+') {
            try {
                // Any '.', 'e' or 'E' selects Double, so "1.0" gives Double 1.0; "1e400" overflows
                // to infinity and is returned as the original string.
                if (s.indexOf('.') > -1 || s.indexOf('e') > -1 || s.indexOf('E') > -1) {
                    Double d = Double.valueOf(s);
                    if (!d.isInfinite() && !d.isNaN()) {
                        return d;
                    }
                } else {
                    Long l = Long.valueOf(s);
                    // Values that fit an int become Integer: "42" gives Integer 42, "3000000000"
                    // stays a Long, and "99999999999999999999" fails Long.valueOf and stays a
                    // string.
                    if (l.longValue() == l.intValue()) {
                        return Integer.valueOf(l.intValue());
                    }
                    return l;
                }
            } catch (NumberFormatException ignore) {
                // 不是数字就当作字符串
            }
        }
        return s;
    }

    /**
     * 数字写成文本, 去掉小数末尾的0
     */
    public static String numberToString(Number n) throws JSONException {
        if (n == null) {
            throw new JSONException("Null pointer");
        }
        // NaN and infinite Double or Float values throw here, so they never reach JSON text.
        testValidity(n);
        String s = n.toString();
        // Trailing zeros are trimmed only when a decimal point is present and there is no
        // exponent: "2.50" gives "2.5", "3.0" gives "3", "1.0E10" is left as is, and "100" keeps
        // its zeros because it has no point.
        if (s.indexOf('.') > 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
            while (s.endsWith("0")) {
                s = s.substring(0, s.length() - 1);
            }
            if (s.endsWith(".")) {
                s = s.substring(0, s.length() - 1);
            }
        }
        return s;
    }

    /**
     * 日期写成文字: 没有时间部分时为yyyy-MM-dd, 否则为yyyy-MM-dd HH:mm:ss
     */
    public static String date2String(Date date) {
        if (date == null) {
            return "";
        }
        // Calendar.getInstance uses the default time zone, so a date is written without a time
        // only when it falls exactly on local midnight with zero milliseconds.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        boolean dateOnly = c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0
                && c.get(Calendar.SECOND) == 0 && c.get(Calendar.MILLISECOND) == 0;
        return new SimpleDateFormat(dateOnly ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format(date);
    }

    /**
     * 给字符串加上双引号并转义, 其中的"</"写成"<\/", 好放进html的script里
     */
    public static String quote(String string) {
        // Null and empty input both give a pair of empty quotes.
        if (string == null || string.length() == 0) {
            return "\"\"";
        }
        char c = 0;
        int len = string.length();
        StringBuffer sb = new StringBuffer(len + 4);
        sb.append('"');
        for (int i = 0; i < len; i++) {
            // b keeps the previous character so that '/' is escaped only right after '<': "</b>"
            // becomes "<\/b>".
            char b = c;
            c = string.charAt(i);
            switch (c) {
                case '\\':
                case '"':
                    sb.append('\\').append(c);
                    break;
                case '/':
                    if (b == '<') {
                        sb.append('\\');
                    }
                    sb.append(c);
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    if (c < ' ' || (c >= '\u0080' && c < '\u00a0') || (c >= '\u2000' && c < '\u2100')) {
                        String t = "000" + Integer.toHexString(c);
                        sb.append("\\u").append(t.substring(t.length() - 4));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
        return sb.toString();
    }

    /**
     * 把一个值写成JSON文本. JSONFunction和JSONVariable原样写出, 不加引号.
     */
    public static String valueToString(Object value) throws JSONException {
        // Java null and the NULL sentinel both write as the bare word null.
        if (value == null || NULL.equals(value)) {
            return "null";
        }
        if (value instanceof Number) {
            return numberToString((Number) value);
        }
        // These types write their own toString output without quotes, so a JSONFunction appears as
        // raw function text.
        if (value instanceof Boolean || value instanceof JSONObject || value instanceof JSONArray
                || value instanceof JSONFunction || value instanceof JSONVariable) {
            return value.toString();
        }
        // Raw containers are wrapped first and then rendered; any other object is written as the
        // quoted text of its toString.
        if (value instanceof Map || value instanceof Collection || value.getClass().isArray()) {
            return wrap(value).toString();
        }
        return quote(value.toString());
    }

    /**
     * Only nested JSONObject and JSONArray values are indented; all other values use the compact
     * form.
     */
    static String valueToString(Object value, int indentFactor, int indent) throws JSONException {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).toString(indentFactor, indent);
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).toString(indentFactor, indent);
        }
        return valueToString(value);
    }

    /**
     * 紧凑的JSON文本, 出错时返回null
     */
    public String toString() {
        try {
            StringBuffer sb = new StringBuffer("{");
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                // A length above 1 means an entry follows the opening brace, so a comma precedes
                // every entry but the first.
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append(quote(e.getKey().toString())).append(':').append(valueToString(e.getValue()));
            }
            return sb.append('}').toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 缩进排版的JSON文本
     */
    public String toString(int indentFactor) throws JSONException {
        return toString(indentFactor, 0);
    }

    String toString(int indentFactor, int indent) throws JSONException {
        // An empty object prints as {} with no line breaks at any indent.
        if (map.isEmpty()) {
            return "{}";
        }
        // Entries are indented by indent plus indentFactor spaces and the closing brace by indent;
        // with a factor of 2, top-level entries get 2 spaces, nested entries 4, and the nested
        // brace 2.
        int newindent = indent + indentFactor;
        StringBuffer sb = new StringBuffer("{");
        Iterator it = map.entrySet().iterator();
        boolean first = true;
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            sb.append(first ? "\n" : ",\n");
            first = false;
            for (int i = 0; i < newindent; i++) {
                sb.append(' ');
            }
            sb.append(quote(e.getKey().toString())).append(": ")
                    .append(valueToString(e.getValue(), indentFactor, newindent));
        }
        sb.append('\n');
        for (int i = 0; i < indent; i++) {
            sb.append(' ');
        }
        return sb.append('}').toString();
    }

    /**
     * 把紧凑的JSON文本写到writer
     */
    public Writer write(Writer writer) throws JSONException {
        try {
            // Writes the whole compact text in one call; the writer is neither flushed nor closed
            // here.
            writer.write(toString());
            return writer;
        } catch (IOException e) {
            throw new JSONException(e);
        }
    }
}
