/*
 * A singleton catalogue of display formats grouped into six categories. A category constant is
 * also its row index in FORMATS and in TYPE_NAMES, so all three must stay aligned. createJSONArray
 * exposes the catalogue, and getFormatValue renders a sample value with a chosen pattern for
 * preview.
 */
package com.fr.data.core;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 可选的显示格式: 按类别(数字, 货币, 百分比, 科学计数, 日期, 时间)给出格式串, 并能用示例值预览格式的效果.
 */
public class FormatField {
    public static final int NUMBER = 0;
    public static final int CURRENCY = 1;
    public static final int PERCENT = 2;
    public static final int SCIENTIFIC = 3;
    public static final int DATE = 4;
    public static final int TIME = 5;

    private static final String[] TYPE_NAMES = new String[]{"number", "currency", "percent", "scientific", "date", "time"};

    /**
     * Row i lists the patterns for category i. The currency row uses two currency symbols, and the
     * last date pattern also includes a time of day.
     */
    private static final String[][] FORMATS = new String[][]{
            {"#0", "#0.00", "#,##0", "#,##0.00"},
            {"\u00A5#,##0", "\u00A5#,##0.00", "$#,##0", "$#,##0.00"},
            {"#0%", "#0.0%", "#0.00%"},
            {"0.00E00", "##0.0E0"},
            {"yyyy-MM-dd", "yyyy/MM/dd", "yyyy\u5E74MM\u6708dd\u65E5", "MM/dd/yyyy", "yyyy-MM", "yyyy-MM-dd HH:mm:ss"},
            {"HH:mm:ss", "HH:mm", "hh:mm:ss a"}
    };

    private static final double NUMBER_SAMPLE = 1234.5678;
    private static final double PERCENT_SAMPLE = 0.1234;

    private static final FormatField INSTANCE = new FormatField();

    private FormatField() {
    }

    public static FormatField getInstance() {
        return INSTANCE;
    }

    /**
     * 各类别和它的格式: [{"type":0, "name":"number", "formats":[...]}, ...].
     */
    public JSONArray createJSONArray() throws JSONException {
        JSONArray ja = new JSONArray();
        // The loop runs over FORMATS, so adding a row without a matching TYPE_NAMES entry throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < FORMATS.length; i++) {
            JSONObject jo = new JSONObject();
            jo.put("type", i);
            jo.put("name", TYPE_NAMES[i]);
            JSONArray formats = new JSONArray();
            for (int j = 0; j < FORMATS[i].length; j++) {
                formats.put(FORMATS[i][j]);
            }
            jo.put("formats", formats);
            ja.put(jo);
        }
        return ja;
    }

    /**
     * 日期类的格式串.
     */
    public String[] getDateFormatArray() {
        // The row is cloned so callers cannot change the shared table.
        return FORMATS[DATE].clone();
    }

    /**
     * 用该类别的示例值(数字1234.5678, 百分比0.1234, 日期时间为现在)按格式显示的结果.
     * 格式串不合法时为格式串本身.
     */
    public String getFormatValue(int type, String formatText) {
        try {
            switch (type) {
                case DATE:
                case TIME:
                    // Date and time previews use the current moment, so the result differs from
                    // call to call.
                    return new SimpleDateFormat(formatText).format(new Date());
                case PERCENT:
                    return new DecimalFormat(formatText).format(PERCENT_SAMPLE);
                default:
                    // Every other type, including unknown codes, previews 1234.5678. For example,
                    // "#,##0.00" gives "1,234.57" under DecimalFormat's default half-even rounding
                    // in an English locale.
                    return new DecimalFormat(formatText).format(NUMBER_SAMPLE);
            }
        } catch (IllegalArgumentException e) {
            return formatText;
        }
    }
}
