/*
 * Static helpers without state of their own: loading classes through the thread's context loader
 * first, rendering values as text (FRLogger.createParamString uses this), turning JSON into maps,
 * collecting block references from formulas, listing printers and network hardware addresses,
 * reading a build number resource, copying streams in 8192-unit chunks, and reading and writing
 * images with ImageIO. Failures are handled per method: some return null or an empty value, some
 * log, and some rethrow.
 */
package com.fr.general;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.FormulaProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Expression;

import javax.imageio.ImageIO;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 常用的工具方法: 类的加载, 对象转字符串, 流的复制, 图片读写, 网卡地址等
 */
public class GeneralUtils {

    /**
     * 构建号所在的类路径资源, 第一行是构建号
     */
    private static final String BUILD_RESOURCE = "/com/fr/general/build.txt";

    private GeneralUtils() {
    }

    /**
     * 用线程的类加载器加载类, 找不到再用本类的加载器
     */
    public static Class classForName(String className) throws ClassNotFoundException {
        // Trying the context loader first finds classes visible only to that loader. If it is
        // absent or fails, Class.forName uses GeneralUtils' own loader.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null) {
            try {
                // Passing true runs the class's static initializers on load.
                return Class.forName(className, true, loader);
            } catch (ClassNotFoundException e) {
                // 再用本类的加载器试
            }
        }
        return Class.forName(className);
    }

    /**
     * 对象写成字符串: null和空值为空字符串, 整数形式的小数去掉".0", 日期为yyyy-MM-dd HH:mm:ss,
     * 数组用逗号连接各元素
     */
    public static String objectToString(Object obj) {
        // Primitive.NULL is compared by identity and rendered like null.
        if (obj == null || obj == com.fr.stable.Primitive.NULL) {
            return StringUtils.EMPTY;
        }
        if (obj instanceof Double || obj instanceof Float) {
            return StableUtils.doubleToString(((Number) obj).doubleValue());
        }
        if (obj instanceof BigDecimal) {
            return ((BigDecimal) obj).toPlainString();
        }
        if (obj instanceof Date) {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe; it
            // uses the JVM default time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) obj);
        }
        // Only reference arrays are joined, so primitive arrays such as int[] fall to toString.
        // Elements recurse; for example {"a", null, new BigDecimal("1E+2")} gives "a,,100".
        if (obj instanceof Object[]) {
            Object[] arr = (Object[]) obj;
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < arr.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(objectToString(arr[i]));
            }
            return sb.toString();
        }
        return obj.toString();
    }

    /**
     * JSON文本转成Map, 值不变(内部的对象仍是JSONObject), JSON的null为null
     */
    public static Map jsonString2Map(String json) throws JSONException {
        // Blank text returns an empty map without parsing.
        if (StringUtils.isBlank(json)) {
            return new HashMap();
        }
        return json2Map(new JSONObject(json));
    }

    /**
     * JSON对象转成Map, 值不变(内部的对象仍是JSONObject), JSON的null为null
     */
    public static Map json2Map(JSONObject jo) {
        Map map = new HashMap();
        if (jo == null) {
            return map;
        }
        Iterator it = jo.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            Object value = jo.opt(key);
            // JSONObject.NULL becomes null, while nested JSON objects and arrays are kept as they
            // are.
            map.put(key, JSONObject.NULL.equals(value) ? null : value);
        }
        return map;
    }

    /**
     * 把值中的公式引用的其它块(BlockIntervalLiteral)加到list里, 用来安排块的执行顺序
     */
    public static void dealBuidExecuteSequence(Object value, List list, CalculatorProvider c) {
        // Only FormulaProvider values with non-blank content are parsed; anything else leaves the
        // list untouched.
        if (!(value instanceof FormulaProvider)) {
            return;
        }
        String content = ((FormulaProvider) value).getContent();
        if (StringUtils.isBlank(content)) {
            return;
        }
        try {
            Expression ex = c.parse(content);
            if (ex != null) {
                // The parsed expression is handed the caller's list to add its references to.
                ex.trav4HuntBIL(list);
            }
        } catch (Exception e) {
            // Parse failures are logged and not rethrown; the list keeps whatever was added before
            // the failure.
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 服务器上打印机的名字
     */
    public static String[] getSystemPrinterNameArray() {
        // A null flavor and null attributes ask for every print service.
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        String[] names = new String[services.length];
        for (int i = 0; i < services.length; i++) {
            names[i] = services[i].getName();
        }
        return names;
    }

    /**
     * 第一个网卡的地址, 形如00-1A-2B-3C-4D-5E; 没有时为空字符串
     */
    public static String getMacAddress() throws IOException {
        String[] addresses = getMacAddresses();
        // "First" follows the platform's enumeration order of interfaces.
        return addresses.length == 0 ? StringUtils.EMPTY : addresses[0];
    }

    /**
     * 所有有硬件地址的网卡的地址
     */
    public static String[] getMacAddresses() throws IOException {
        List list = new ArrayList();
        Enumeration en = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when there are no interfaces, hence the null
            // check.
            while (en != null && en.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) en.nextElement();
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < mac.length; i++) {
                    if (i > 0) {
                        sb.append('-');
                    }
                    // Masking with 0xFF turns the signed byte into 0 to 255. So -1 becomes "FF",
                    // and 10 becomes "A", which is padded to "0A".
                    String hex = Integer.toHexString(mac[i] & 0xFF).toUpperCase();
                    sb.append(hex.length() == 1 ? "0" + hex : hex);
                }
                // An address shared by several interfaces is listed once, at its first position.
                if (!list.contains(sb.toString())) {
                    list.add(sb.toString());
                }
            }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * 构建号, 读不到时为空字符串
     */
    public static String readBuildNO() {
        InputStream in = GeneralUtils.class.getResourceAsStream(BUILD_RESOURCE);
        if (in == null) {
            return StringUtils.EMPTY;
        }
        try {
            // The text is trimmed and only its first line is kept, so "1234\r\nx" gives "1234",
            // since the second trim removes the \r.
            String text = StableUtils.inputStream2String(in, "UTF-8").trim();
            int nl = text.indexOf('\n');
            return nl < 0 ? text : text.substring(0, nl).trim();
        } catch (IOException e) {
            return StringUtils.EMPTY;
        } finally {
            try {
                // Runs in finally, so the stream is closed whether reading succeeded or not.
                in.close();
            } catch (IOException ignore) {
                // 已经读完
            }
        }
    }

    /**
     * 读完输入流的全部字节
     */
    public static byte[] inputStream2Bytes(InputStream in) {
        if (in == null) {
            // Both a null stream and a read failure return null; the failure is logged first.
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copyBinaryTo(in, out);
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
        return out.toByteArray();
    }

    public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
        // The caller owns both streams: neither is flushed nor closed here, and reading stops at
        // end of stream.
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }

    public static void copyCharTo(Reader reader, Writer writer) throws IOException {
        char[] buf = new char[8192];
        int len;
        while ((len = reader.read(buf)) != -1) {
            writer.write(buf, 0, len);
        }
    }

    public static BufferedImage readImage(InputStream in) throws IOException {
        return ImageIO.read(in);
    }

    /**
     * 按格式(png, jpg...)写出图片
     */
    public static void writeImage(Image image, String format, OutputStream out) {
        RenderedImage rendered;
        if (image instanceof RenderedImage) {
            rendered = (RenderedImage) image;
        } else {
            // An image that isn't a RenderedImage is drawn onto an ARGB buffer. getWidth and
            // getHeight return -1 while unknown, which Math.max turns into 1.
            BufferedImage bi = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = bi.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
            rendered = bi;
        }
        try {
            ImageIO.write(rendered, format, out);
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            // The IOException is logged and then rethrown unchecked, so callers need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }
}
