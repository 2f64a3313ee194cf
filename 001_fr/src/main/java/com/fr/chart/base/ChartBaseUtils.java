/*
 * Converts chart model values into what the front end uses. Dates become numeric axis positions
 * and back, formulas become numbers, and formats, backgrounds, images and paths become JSON. Small
 * drawing helpers adjust rectangles and colours. Date conversion and its inverse must use the same
 * type code, and the day, hour and minute types work in local time by adding the default time
 * zone's zone and DST offsets.
 */
package com.fr.chart.base;

import com.fr.base.Base64;
import com.fr.base.Formula;
import com.fr.general.Background;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.service.AttachmentService;

import java.awt.Color;
import java.awt.Image;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 图表模型与前台之间转换的工具: 日期与坐标轴数值的互换, 公式取数, 各种对象转成JSON.
 * <p>
 * 日期类型: 1日, 2月, 3年, 4小时, 5分钟, 6秒. 日期转成数值时, 按类型计算从1970-01-01(本地时间)起的单位个数.
 */
public class ChartBaseUtils {

    private static final int ROUND_ARC = 10;
    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final int MONTHS_OF_YEAR = 12;
    private static final int EPOCH_YEAR = 1970;
    private static final double SATURATION_DOWN = 0.3;

    private ChartBaseUtils() {
    }

    /**
     * 日期按类型转成从1970年起的单位个数
     *
     * @param date 日期
     * @param type 日期类型
     * @return 单位个数
     */
    public static double date2Int(Date date, int type) {
        if (date == null) {
            return 0;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Adding the zone and DST offsets turns UTC millis into local wall-clock millis. For
        // example, in UTC+8, local midnight on 1970-01-01 is UTC -8h, which gives local 0, which
        // is day 0.
        long local = date.getTime() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
        switch (type) {
            case 1:
                // floor rather than truncation keeps dates before 1970 on the correct earlier
                // unit. For example, -0.5 days gives -1.
                return Math.floor((double) local / DAY);
            case 2:
                // Months count from January 1970 using calendar fields. For example, March 1971
                // gives (1971-1970)*12 + 2 = 14.
                return (c.get(Calendar.YEAR) - EPOCH_YEAR) * MONTHS_OF_YEAR + c.get(Calendar.MONTH);
            case 3:
                return c.get(Calendar.YEAR) - EPOCH_YEAR;
            case 4:
                return Math.floor((double) local / HOUR);
            case 5:
                return Math.floor((double) local / MINUTE);
            default:
                // This branch covers type 6 and any unknown type. It uses raw UTC millis without
                // the local offset.
                return Math.floor((double) date.getTime() / SECOND);
        }
    }

    /**
     * date2Int的逆运算: 从1970年起的单位个数转回日期
     *
     * @param value 单位个数
     * @param type  日期类型
     * @return 日期
     */
    public static Date long2Date(long value, int type) {
        Calendar c = Calendar.getInstance();
        switch (type) {
            case 1:
                // Each unit is multiplied back to local millis, then shifted to UTC by
                // localMillis2Date.
                return localMillis2Date(value * DAY);
            case 2:
                c.clear();
                c.set(EPOCH_YEAR, Calendar.JANUARY, 1);
                // Months are added to January 1, 1970, so 14 gives March 1, 1971, always on the
                // first day of the month.
                c.add(Calendar.MONTH, (int) value);
                return c.getTime();
            case 3:
                c.clear();
                c.set(EPOCH_YEAR + (int) value, Calendar.JANUARY, 1);
                return c.getTime();
            case 4:
                return localMillis2Date(value * HOUR);
            case 5:
                return localMillis2Date(value * MINUTE);
            default:
                return new Date(value * SECOND);
        }
    }

    private static Date localMillis2Date(long localMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(localMillis);
        // The offsets are looked up at the instant the local millis would denote as UTC, then
        // subtracted to undo the shift that date2Int added.
        long utc = localMillis - c.get(Calendar.ZONE_OFFSET) - c.get(Calendar.DST_OFFSET);
        return new Date(utc);
    }

    /**
     * 公式的值转成数字: 先看计算结果, 没有结果时把公式内容当数字解析.
     *
     * @param formula 公式
     * @return 数字, 不是数字时为null
     */
    public static Number formula2Number(Formula formula) {
        if (formula == null) {
            return null;
        }
        // A numeric result is returned as is. Any other result is parsed from its text, and only
        // when there is no result at all is the formula's content parsed. For example, content " 3
        // " with no result gives 3.0.
        Object result = formula.getResult();
        if (result instanceof Number) {
            return (Number) result;
        }
        String text = result != null ? result.toString() : formula.getPureContent();
        if (text == null) {
            return null;
        }
        try {
            // Successful parses always come back as Double, whatever the original type.
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 格式转成JSON: 类型(数字, 日期, 其他)和格式串
     *
     * @param format 格式
     * @return JSON, 格式为null时为null
     */
    public static JSONObject format2JS(Format format) throws JSONException {
        if (format == null) {
            return null;
        }
        JSONObject js = new JSONObject();
        // The type tells the front end how to read the pattern. Formats that are neither decimal
        // nor simple-date send only their toString.
        if (format instanceof DecimalFormat) {
            js.put("type", "number");
            js.put("pattern", ((DecimalFormat) format).toPattern());
        } else if (format instanceof SimpleDateFormat) {
            js.put("type", "date");
            js.put("pattern", ((SimpleDateFormat) format).toPattern());
        } else {
            js.put("type", "other");
            js.put("pattern", format.toString());
        }
        return js;
    }

    /**
     * 背景转成JSON
     *
     * @param background 背景
     * @return JSON, 背景为null时为null
     */
    public static JSONObject background2JS(Background background) throws JSONException {
        return background == null ? null : background.toJSONObject();
    }

    /**
     * 把图片以base64的PNG放进JSON, 同时写出图片的宽高
     *
     * @param js    JSON
     * @param image 图片
     */
    public static void image2JS(JSONObject js, Image image) throws JSONException {
        // Passing null as the observer means AWT reports -1 for a width or height that is not yet
        // known.
        js.put("imageWidth", image.getWidth(null));
        js.put("imageHeight", image.getHeight(null));
        js.put("imageSrc", "data:image/png;base64," + Base64.encode(image, "png"));
    }

    /**
     * 把图片作为附件存起来, 返回取图片的地址. 用于不支持base64图片的浏览器(IE)
     *
     * @param image 图片
     * @return 图片地址
     */
    public static String addImageAsEmb(Image image) {
        // Returns a relative query string built from the ID the attachment service assigns to the
        // stored image.
        return "?op=fr_attach&cmd=ah_image&id=" + AttachmentService.getInstance().addAttachment(image).getID();
    }

    /**
     * 路径转成JSON数组, 每段为[类型, 坐标...], 类型同PathIterator的SEG_*
     *
     * @param path 路径
     * @return JSON数组
     */
    public static JSONArray generalPath2JS(GeneralPath path) throws JSONException {
        JSONArray array = new JSONArray();
        if (path == null) {
            return array;
        }
        float[] coords = new float[6];
        // The iterator reuses one six-float buffer for every segment.
        for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
            int type = it.currentSegment(coords);
            JSONArray seg = new JSONArray();
            seg.put(type);
            // Only the coordinates this segment type actually fills are emitted: 6 for a cubic, 4
            // for a quad, 0 for close, and 2 for move or line. For example, lineTo(3,4) gives [1,
            // 3.0, 4.0].
            int count = type == PathIterator.SEG_CUBICTO ? 6 : type == PathIterator.SEG_QUADTO ? 4
                    : type == PathIterator.SEG_CLOSE ? 0 : 2;
            for (int i = 0; i < count; i++) {
                seg.put((double) coords[i]);
            }
            array.put(seg);
        }
        return array;
    }

    /**
     * 矩形按需要转成圆角矩形
     *
     * @param rect    矩形
     * @param isRound 是否圆角
     * @return 矩形或圆角矩形
     */
    public static RectangularShape rectangle2RoundRectangle(Rectangle2D rect, boolean isRound) {
        // The input is returned unchanged when rounding is off or the rectangle is null.
        if (!isRound || rect == null) {
            return rect;
        }
        return new RoundRectangle2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight(), ROUND_ARC, ROUND_ARC);
    }

    /**
     * 降低颜色的饱和度
     *
     * @param color 颜色
     * @return 饱和度降低后的颜色
     */
    public static Color saturationDown(Color color) {
        // Saturation is lowered by 0.3 on the 0 to 1 scale and clamped at 0. Hue and brightness
        // stay the same.
        return ChartUtils.getColorFromBaseColor(color, 0, -SATURATION_DOWN, 0);
    }

    /**
     * 由主颜色生成count个由浅到深的颜色, 透明度从低到高
     *
     * @param mainColor 主颜色
     * @param count     个数
     * @return 颜色数组
     */
    public static Color[] createColorsWithAlpha(Color mainColor, int count) {
        Color[] colors = new Color[Math.max(0, count)];
        for (int i = 0; i < colors.length; i++) {
            // Alpha rises evenly up to fully opaque at the last colour. With count 4, the alphas
            // are 64, 128, 191 and 255. A count of 0 or less gives an empty array, so there is no
            // division by zero.
            int alpha = (int) Math.round(255.0 * (i + 1) / colors.length);
            colors[i] = new Color(mainColor.getRed(), mainColor.getGreen(), mainColor.getBlue(), alpha);
        }
        return colors;
    }

    /**
     * 常规数字格式: 整数不带小数点, 其他最多保留两位小数
     *
     * @param value 数字
     * @return 格式化后的文字
     */
    public static String generalFormat(double value) {
        // Rounds to at most two decimals and drops trailing zeros. For example, 3.0 gives "3" and
        // 2.456 gives "2.46".
        return new DecimalFormat("#.##").format(value);
    }
}
