/*
 * Static helpers shared across the base package: loading resources from an absolute file or the
 * class path, converting between JSON text and Java values, escaping strings, splitting text into
 * display lines, cloning values, comparing images, and small conversions for cell names and number
 * lists. readResourceAsString and readImage build on readResource, and getDependence delegates to
 * BaseScriptUtils. Most failures are logged and turned into null or an empty result rather than
 * thrown.
 */
package com.fr.base;

import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONFunction;
import com.fr.json.JSONObject;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.web.Repository;
import com.fr.web.core.SessionDealWith;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * 资源读取, JSON转换, 文本和图片等杂项工具.
 */
public class BaseUtils {

    private BaseUtils() {
    }

    /**
     * 读资源: 存在的绝对路径按文件读, 否则在类路径上找
     *
     * @param path 路径
     * @return 输入流, 找不到时为null
     */
    public static InputStream readResource(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        // Only an absolute path naming an existing regular file is read from disk. A relative path
        // always goes to the class path, even if such a file exists in the working directory.
        if (file.isAbsolute() && file.isFile()) {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                return null;
            }
        }
        // Class.getResourceAsStream treats a leading slash as a root-relative name, so one is
        // added. ClassLoader names must not start with a slash, hence substring(1) in the
        // fallback.
        String name = path.startsWith("/") ? path : "/" + path;
        InputStream in = BaseUtils.class.getResourceAsStream(name);
        if (in == null) {
            // The thread's context class loader is tried second, for resources that the loader of
            // BaseUtils cannot see.
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader != null) {
                in = loader.getResourceAsStream(name.substring(1));
            }
        }
        return in;
    }

    /**
     * 按UTF-8读资源的文本
     *
     * @param path 路径
     * @return 文本, 找不到时为null
     */
    public static String readResourceAsString(String path) {
        InputStream in = readResource(path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole stream is buffered before decoding, so a multibyte UTF-8 character split
            // across reads still decodes correctly.
            Utils.copyBinaryTo(in, out);
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        } finally {
            try {
                // The stream opened by readResource is closed on both the success and the error
                // path.
                in.close();
            } catch (IOException e) {
                // 已读完
            }
        }
    }

    /**
     * 读资源里的图片
     *
     * @param path 路径
     * @return 图片, 找不到或不是图片时为null
     */
    public static BufferedImage readImage(String path) {
        InputStream in = readResource(path);
        if (in == null) {
            return null;
        }
        try {
            // ImageIO.read returns null when no registered reader understands the data, and that
            // null is passed through.
            return ImageIO.read(in);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // 已读完
            }
        }
    }

    /**
     * 程序的构建号
     *
     * @return 构建号, 没有时为空字符串
     */
    public static String readBuildNO() {
        return GeneralUtils.readBuildNO();
    }

    /**
     * 把JSON文本解析成JSONObject或JSONArray, 其它文本原样返回
     *
     * @param text 文本
     * @return 对象
     * @throws JSONException JSON格式错误
     */
    public static Object jsonDecode(String text) throws JSONException {
        if (text == null) {
            return null;
        }
        // Only the first non-blank character decides: "{...}" becomes a JSONObject and "[...]" a
        // JSONArray. Anything else, such as "abc", is returned as the original untrimmed string.
        String t = text.trim();
        if (t.startsWith("{")) {
            return new JSONObject(t);
        } else if (t.startsWith("[")) {
            return new JSONArray(t);
        }
        return text;
    }

    /**
     * 把值写成JSON文本
     *
     * @param obj 值
     * @return JSON文本
     * @throws JSONException 转换出错
     */
    public static String jsonEncode(Object obj) throws JSONException {
        // Both Java null and Primitive.NULL become the JSON literal null.
        if (obj == null || obj == Primitive.NULL) {
            return "null";
        }
        if (obj instanceof JSONObject || obj instanceof JSONArray) {
            return obj.toString();
        }
        // FArray items are encoded recursively, so nested arrays and strings are handled too; for
        // example, items "a" and true give ["a",true].
        if (obj instanceof FArray) {
            FArray array = (FArray) obj;
            StringBuffer sb = new StringBuffer("[");
            for (int i = 0; i < array.length(); i++) {
                sb.append(i == 0 ? "" : ",").append(jsonEncode(array.elementAt(i)));
            }
            return sb.append(']').toString();
        }
        if (obj instanceof Map) {
            return new JSONObject((Map) obj).toString();
        }
        if (obj instanceof Number) {
            double d = ((Number) obj).doubleValue();
            // JSON has no NaN or Infinity, so those doubles become null. Other numbers are
            // formatted with Utils.objectToString.
            return Double.isNaN(d) || Double.isInfinite(d) ? "null" : Utils.objectToString(obj);
        }
        if (obj instanceof Boolean) {
            return obj.toString();
        }
        if (obj instanceof Date) {
            // Dates are written as epoch milliseconds, not as text.
            return String.valueOf(((Date) obj).getTime());
        }
        // Any other value falls back to its toString, quoted and escaped.
        return quote(obj.toString());
    }

    /**
     * Wraps text in double quotes and escapes quotes, backslashes and control characters, so the
     * result is a valid JSON string literal.
     */
    private static String quote(String s) {
        StringBuffer sb = new StringBuffer("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '<':
                    // 防止在html里提前结束script
                    sb.append("\\u003c");
                    break;
                default:
                    if (c < 0x20) {
                        String hex = Integer.toHexString(c);
                        sb.append("\\u").append("0000".substring(hex.length())).append(hex);
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }

    /**
     * JSONArray转成FArray, 嵌套的数组也转换
     *
     * @param ja JSON数组
     * @return 数组
     */
    public static FArray JSONArrayToFArray(JSONArray ja) {
        FArray array = new FArray();
        for (int i = 0; i < ja.length(); i++) {
            Object o = ja.opt(i);
            // Nested JSONArrays are converted recursively; JSONObjects and other values are added
            // unchanged.
            array.add(o instanceof JSONArray ? JSONArrayToFArray((JSONArray) o) : o);
        }
        return array;
    }

    /**
     * 超链接组写成前台FR.doHyperlink用的JSON数组: 每项有名字和执行的函数
     *
     * @param group 超链接组
     * @param repo  请求的环境
     * @return JSON数组文本
     * @throws JSONException 转换出错
     */
    public static String writeJSLinkContent(NameJavaScriptGroup group, Repository repo) throws JSONException {
        JSONArray ja = new JSONArray();
        for (int i = 0; i < group.size(); i++) {
            NameJavaScript nj = group.getNameHyperlink(i);
            // Entries without a script are skipped, so the array can be shorter than the group.
            if (nj == null || nj.getJavaScript() == null) {
                continue;
            }
            JSONObject jo = new JSONObject();
            jo.put("name", nj.getName());
            // Each script body becomes a function with one parameter named e, and the body is
            // generated with repo.
            jo.put("data", new JSONFunction(new String[]{"e"}, nj.getJavaScript().createJS(repo)));
            ja.put(jo);
        }
        return ja.toString();
    }

    /**
     * 已登录用户的访问信息
     *
     * @return 每个会话一个JSONObject
     * @throws JSONException 转换出错
     */
    public static List getVisitInforFromSession() throws JSONException {
        return SessionDealWith.getVisitInforFromSession();
    }

    /**
     * 边框线型的宽度
     *
     * @param lineStyle 线型
     * @return 宽度(像素)
     */
    public static int getBorderWidth(int lineStyle) {
        return GraphHelper.getLineStyleSize(lineStyle);
    }

    /**
     * 样式实际的水平对齐: 左2, 中0, 右4, 分散6; 其它值按左对齐
     *
     * @param style 样式
     * @return 对齐
     */
    public static int getAlignment4Horizontal(Style style) {
        int align = style.getHorizontalAlignment();
        // Any value other than CENTER, RIGHT or 6 falls back to LEFT, so unknown alignments render
        // left-aligned.
        return align == Style.CENTER || align == Style.RIGHT || align == 6 ? align : Style.LEFT;
    }

    /**
     * Map转为JSONObject, 值里的Map也转换
     *
     * @param map 表
     * @return JSON对象
     * @throws JSONException 转换出错
     */
    public static JSONObject map2JSON(Map map) throws JSONException {
        JSONObject jo = new JSONObject();
        // A null map gives an empty JSON object, not null.
        if (map == null) {
            return jo;
        }
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            Object value = entry.getValue();
            // Keys become strings through String.valueOf, so a null key becomes "null". Nested
            // maps are converted recursively; lists and other values are put unchanged.
            jo.put(String.valueOf(entry.getKey()), value instanceof Map ? map2JSON((Map) value) : value);
        }
        return jo;
    }

    /**
     * 文本里转义的换行("\n"两个字符)换成真正的换行
     *
     * @param text 文本
     * @return 文本
     */
    public static String textToString(String text) {
        // Only the two-character sequence backslash-n is replaced; other escapes such as \t stay
        // as they are.
        return text == null ? null : text.replace("\\n", "\n");
    }

    /**
     * "A1"转为单元格位置
     *
     * @param text 单元格名
     * @return 位置, 不是单元格名时为null
     */
    public static ColumnRow convertCellStringToColumnRow(String text) {
        // Requires letters followed by a row number with no leading 0. For example, " b12 " passes
        // and becomes B12, while "A0" or "1A" give null.
        if (text == null || !text.trim().matches("[A-Za-z]+[1-9][0-9]*")) {
            return null;
        }
        return ColumnRow.valueOf(text.trim().toUpperCase());
    }

    /**
     * 值的依赖(用到的参数, 控件和单元格名): 公式取公式里的, 参数取参数名
     *
     * @param value 值
     * @param c     计算器
     * @return 依赖的名字
     */
    public static String[] getDependence(Object value, com.fr.script.Calculator c) {
        // Same rules as the compare helper, applied to a bare value: a formula is parsed, a
        // Parameter gives its name, and anything else gives nothing.
        if (value instanceof Formula) {
            return BaseScriptUtils.getDependenceByFormula(((Formula) value).getPureContent());
        } else if (value instanceof Parameter) {
            return new String[]{((Parameter) value).getName()};
        }
        return new String[0];
    }

    /**
     * long数组写成以sep分隔的文本
     */
    public static String toLongArrayString(long[] array, char sep) {
        StringBuffer sb = new StringBuffer();
        // A null array gives an empty string.
        for (int i = 0; array != null && i < array.length; i++) {
            if (i > 0) {
                sb.append(sep);
            }
            sb.append(array[i]);
        }
        return sb.toString();
    }

    /**
     * 以sep分隔的文本读成long数组, 空项跳过
     */
    public static long[] toLongArrayFromStr(String text, char sep) {
        if (text == null || text.trim().length() == 0) {
            return new long[0];
        }
        // Pattern.quote makes the separator literal, so characters such as '.' or '|' split
        // correctly. For "1,,2" with ',', the parts are "1", "" and "2", and the empty one is
        // skipped.
        String[] parts = text.split(java.util.regex.Pattern.quote(String.valueOf(sep)));
        List list = new ArrayList();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].trim().length() > 0) {
                // A non-numeric item makes Long.valueOf throw NumberFormatException.
                list.add(Long.valueOf(parts[i].trim()));
            }
        }
        long[] res = new long[list.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = ((Long) list.get(i)).longValue();
        }
        return res;
    }

    /**
     * 克隆值: 能克隆的调用clone, 不能的原样返回
     *
     * @param obj 值
     * @return 克隆
     * @throws CloneNotSupportedException 克隆出错
     */
    public static Object cloneObject(Object obj) throws CloneNotSupportedException {
        // Values that are not Cloneable are shared, not copied.
        if (obj == null || !(obj instanceof Cloneable)) {
            return obj;
        }
        try {
            // Arrays are copied one level deep: elements of object arrays are shared, and
            // arraycopy handles primitive and object component types alike.
            if (obj.getClass().isArray()) {
                int len = java.lang.reflect.Array.getLength(obj);
                Object copy = java.lang.reflect.Array.newInstance(obj.getClass().getComponentType(), len);
                System.arraycopy(obj, 0, copy, 0, len);
                return copy;
            }
            // clone is looked up by reflection because Object.clone is protected. getMethod finds
            // only a public clone; without one the value is returned uncopied.
            Method m = obj.getClass().getMethod("clone");
            return m.invoke(obj);
        } catch (NoSuchMethodException e) {
            return obj;
        } catch (java.lang.reflect.InvocationTargetException e) {
            // A CloneNotSupportedException thrown by the clone itself is rethrown unchanged. Other
            // failures are wrapped in a new one carrying the cause's text.
            if (e.getCause() instanceof CloneNotSupportedException) {
                throw (CloneNotSupportedException) e.getCause();
            }
            throw new CloneNotSupportedException(String.valueOf(e.getCause()));
        } catch (IllegalAccessException e) {
            return obj;
        }
    }

    /**
     * 两张图片的大小和像素是否都相同
     */
    public static boolean imageEquals(Image a, Image b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        int w = a.getWidth(null);
        int h = a.getHeight(null);
        if (w != b.getWidth(null) || h != b.getHeight(null)) {
            return false;
        }
        // Equal sizes that are zero or unknown (-1) count as equal without grabbing pixels.
        if (w <= 0 || h <= 0) {
            return true;
        }
        // PixelGrabber fills both buffers in the default RGB model, so images of different types
        // with the same pixels compare equal.
        int[] pa = new int[w * h];
        int[] pb = new int[w * h];
        try {
            new PixelGrabber(a, 0, 0, w, h, pa, 0, w).grabPixels();
            new PixelGrabber(b, 0, 0, w, h, pb, 0, w).grabPixels();
        } catch (InterruptedException e) {
            // The interrupt flag is restored before returning false, so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
            return false;
        }
        return java.util.Arrays.equals(pa, pb);
    }

    /**
     * 把文本按样式和宽度拆成行(自动换行时按宽度拆, 否则只按换行符拆)
     *
     * @param text       文本
     * @param style      样式
     * @param font       已按分辨率换算的字体
     * @param height     高(像素)
     * @param width      宽(像素)
     * @param resolution 分辨率
     * @return 每行文本
     */
    public static List getLineTextList(String text, Style style, Font font, int height, int width, int resolution) {
        List lines = new ArrayList();
        if (text == null) {
            return lines;
        }
        FontMetrics fm = GraphHelper.getFontMetrics(font);
        // Left and right padding are subtracted from the width, with a floor of 1 pixel.
        int available = Math.max(1, width - style.getPaddingLeft() - style.getPaddingRight());
        // The limit -1 keeps trailing empty paragraphs, so "a\n" gives two lines, "a" and "".
        String[] paragraphs = text.split("\r\n|\n|\r", -1);
        for (int p = 0; p < paragraphs.length; p++) {
            String para = paragraphs[p];
            // Without the wrap-text style, each paragraph is one line however wide it is.
            if (style.getTextStyle() != Style.TEXTSTYLE_WRAPTEXT) {
                lines.add(para);
                continue;
            }
            StringBuffer line = new StringBuffer();
            for (int i = 0; i < para.length(); i++) {
                char c = para.charAt(i);
                // Greedy per character: a line breaks before the character that would overflow,
                // and each line gets at least one character even if that character alone is too
                // wide. With 10 pixels available and 4-pixel characters, "abcd" gives "ab" and
                // "cd".
                if (line.length() > 0 && fm.stringWidth(line.toString() + c) > available) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                line.append(c);
            }
            // The last piece is always added, so an empty paragraph still gives an empty line.
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * 按样式(对齐, 旋转, 换行)在(0, 0, width, height)里画文本
     */
    public static void drawStringStyleInRotation(Graphics2D g2d, int width, int height, String text, Style style, int resolution) {
        Style.paintContent(g2d, text, style, width, height, resolution);
    }
}
