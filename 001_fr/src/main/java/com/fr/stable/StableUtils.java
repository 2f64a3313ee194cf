/*
 * Static helpers with no shared state except the licence cache: path and file handling, colour
 * formatting, number and text conversion, string splitting, replacing and XML escaping, and
 * reflective cloning and field access. The licence methods chain together. getLicContent asks
 * getBytes, which reads the file through readLicFile once and caches the result until retryLicLock
 * clears it; getLicContent then hands the bytes to decode.
 */
package com.fr.stable;

import com.fr.general.GeneralContext;
import com.fr.stable.script.CalculatorProvider;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Transparency;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 基础的工具方法: 路径, 文件, 颜色, 数字和字符串的转换, 以及许可证的读取
 */
public class StableUtils {

    /**
     * 许可证文件所在的文件夹(在环境目录下)和扩展名
     */
    private static final String LIC_FOLDER = "resources";
    private static final String LIC_SUFFIX = ".lic";

    /**
     * Cached licence bytes; null both before the first read and when no file was found, hence the
     * separate licRead flag.
     */
    private static byte[] licBytes;
    /**
     * True once a lookup has run, so a missing licence is not searched for again on every call.
     */
    private static boolean licRead = false;

    private StableUtils() {
    }

    /**
     * 用"/"连接路径的各段, 相邻的分隔符只留一个, 反斜杠也换成"/"
     */
    public static String pathJoin(String[] paths) {
        StringBuffer sb = new StringBuffer();
        // A null array gives the empty string; null or empty segments are skipped and add no
        // separator.
        for (int i = 0; paths != null && i < paths.length; i++) {
            String p = paths[i];
            if (p == null || p.length() == 0) {
                continue;
            }
            p = p.replace('\\', '/');
            // Only the joins are normalised: leading slashes are stripped from later segments, the
            // first segment keeps its root, and doubled slashes inside a segment stay. Example:
            // {"/a\\", "\\b", "c"} builds "/a/", then "/a/b", then "/a/b/c".
            if (sb.length() > 0) {
                if (sb.charAt(sb.length() - 1) != '/') {
                    sb.append('/');
                }
                while (p.startsWith("/")) {
                    p = p.substring(1);
                }
            }
            sb.append(p);
        }
        return sb.toString();
    }

    /**
     * 用分隔符连接数组, 集合或FArray的各个元素
     */
    public static String join(Object array, String separator) {
        List list = new ArrayList();
        // Any other non-null value counts as one element, so a primitive array such as int[]
        // prints as a single toString value. Null input gives the empty string, and null elements
        // print as "null".
        if (array instanceof Object[]) {
            Object[] arr = (Object[]) array;
            for (int i = 0; i < arr.length; i++) {
                list.add(arr[i]);
            }
        } else if (array instanceof Collection) {
            list.addAll((Collection) array);
        } else if (array instanceof ArrayData) {
            ArrayData ad = (ArrayData) array;
            for (int i = 0; i < ad.length(); i++) {
                list.add(ad.elementAt(i));
            }
        } else if (array != null) {
            list.add(array);
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    /**
     * 建立文件夹及其上级文件夹, 已经存在或建立成功时返回true
     */
    public static boolean mkdirs(File dir) {
        if (dir == null) {
            return false;
        }
        // An existing path counts as success even when it is a plain file.
        return dir.exists() || dir.mkdirs();
    }

    /**
     * 保证文件存在, 需要时建立上级文件夹和空文件
     */
    public static boolean makesureFileExist(File file) {
        if (file.exists()) {
            return true;
        }
        // The result is ignored: if the parents cannot be made, createNewFile throws IOException
        // and false is returned. The file argument itself must not be null.
        mkdirs(file.getParentFile());
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 删除文件, 文件夹连同其中的内容一起删除
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            // Children are deleted first because File.delete fails on a non-empty folder; a child
            // that cannot be removed makes the final delete return false.
            File[] children = file.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                deleteFile(children[i]);
            }
        }
        return file.delete();
    }

    public static String inputStream2String(InputStream in, String charset) throws IOException {
        // The reader is left open; the caller still owns the stream and closes it.
        Reader reader = new InputStreamReader(in, charset);
        StringBuffer sb = new StringBuffer();
        char[] buf = new char[4096];
        int len;
        while ((len = reader.read(buf)) != -1) {
            sb.append(buf, 0, len);
        }
        return sb.toString();
    }

    /**
     * 颜色写成css的形式rgb(r,g,b), null为空字符串
     */
    public static String javaColorToCSSColor(Color color) {
        if (color == null) {
            return StringUtils.EMPTY;
        }
        return "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")";
    }

    /**
     * 颜色写成带透明度的css形式rgba(r,g,b,a), a在0到1之间
     */
    public static String javaColor2JSColorWithAlpha(Color color) {
        if (color == null) {
            return StringUtils.EMPTY;
        }
        // Alpha 0..255 is scaled to 0..1 and printed by doubleToString, so 255 gives "1" and 0
        // gives "0", with no ".0".
        return "rgba(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ","
                + doubleToString(color.getAlpha() / 255d) + ")";
    }

    /**
     * 颜色写成十六进制的#rrggbb
     */
    public static String javaColor2String(Color color) {
        if (color == null) {
            return StringUtils.EMPTY;
        }
        // The mask drops alpha and the loop pads to six lowercase digits: blue (0,0,255) gives
        // "ff", then "#0000ff".
        String hex = Integer.toHexString(color.getRGB() & 0xFFFFFF);
        while (hex.length() < 6) {
            hex = "0" + hex;
        }
        return "#" + hex;
    }

    /**
     * 画图的环境不支持透明(比如打印)时返回true
     */
    public static boolean isNotSupportARGB(Graphics g) {
        if (!(g instanceof Graphics2D)) {
            return true;
        }
        // A missing device configuration also counts as no transparency; otherwise an OPAQUE
        // colour model decides.
        GraphicsConfiguration gc = ((Graphics2D) g).getDeviceConfiguration();
        return gc == null || gc.getColorModel().getTransparency() == Transparency.OPAQUE;
    }

    /**
     * 画图时用的图片布局: 居中(1)的图片比区域大时改成从左上角画(0), 其它情况不变
     */
    public static int changeImageLayout4Draw(Image image, int layout, int width, int height) {
        if (image == null || layout != 1) {
            return layout;
        }
        // With a null observer an image whose size is not yet known reports -1, which never
        // exceeds the area, so it stays centred. Example: a 200x100 image in a 150x150 area gives
        // 0.
        int iw = image.getWidth(null);
        int ih = image.getHeight(null);
        return iw > width || ih > height ? 0 : layout;
    }

    /**
     * double写成字符串, 整数不带".0", 不用科学计数法
     */
    public static String doubleToString(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return String.valueOf(d);
        }
        // String.valueOf keeps the short decimal text rather than the exact binary value: 0.1
        // stays "0.1", 2.0 gives "2", and 1.0E10 gives "10000000000". NaN and infinities are
        // handled above because BigDecimal rejects them.
        return new BigDecimal(String.valueOf(d)).stripTrailingZeros().toPlainString();
    }

    /**
     * 无穷大和非数字写成文字(Excel里放不下), 其它数字返回空字符串
     */
    public static String checkInfinity(Object value) {
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (Double.isInfinite(d) || Double.isNaN(d)) {
                return String.valueOf(d);
            }
        }
        return StringUtils.EMPTY;
    }

    /**
     * 数字文本转成数字: 整数为Integer或Long, 其它为Double, 转不了返回null
     */
    public static Number string2Number(String str) {
        if (str == null) {
            return null;
        }
        str = str.trim();
        try {
            // Text without '.', 'e' or 'E' is read as a long and narrowed when it fits: "42" gives
            // an Integer, "3000000000" a Long, and "1e3" a Double. Integer text beyond the long
            // range, "NaN" and "Infinity" all fail here and give null.
            if (str.indexOf('.') < 0 && str.indexOf('e') < 0 && str.indexOf('E') < 0) {
                long l = Long.parseLong(str);
                if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                    return Integer.valueOf((int) l);
                }
                return Long.valueOf(l);
            }
            return Double.valueOf(str);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 数字写成文本. cutZero为true时整数去掉小数部分, 不用科学计数法.
     */
    public static String convertNumberStringToString(Number number, boolean cutZero) {
        if (number == null) {
            return null;
        }
        if (!cutZero) {
            return number.toString();
        }
        // Other Number types keep their own toString even with cutZero, so a BigDecimal 2.50 stays
        // "2.50".
        if (number instanceof Double || number instanceof Float) {
            return doubleToString(number.doubleValue());
        }
        return number.toString();
    }

    /**
     * 1到26转成A到Z, 更大的数按列名的方式(27为AA)
     */
    public static String convertIntToABC(int num) {
        StringBuffer sb = new StringBuffer();
        while (num > 0) {
            // Subtracting one at each step gives base 26 with no zero digit. 26 gives 'Z'. 27
            // gives 'A' with 1 left, then another 'A', so "AA". 52 gives "AZ". Zero or negative
            // input gives the empty string.
            int m = (num - 1) % 26;
            sb.insert(0, (char) ('A' + m));
            num = (num - 1) / 26;
        }
        return sb.toString();
    }

    /**
     * 按一个字符分割, 空的段也保留
     */
    public static String[] splitString(String str, char sep) {
        // null gives no elements, while an empty string gives one empty element.
        if (str == null) {
            return new String[0];
        }
        List list = new ArrayList();
        int start = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == sep) {
                list.add(str.substring(start, i));
                start = i + 1;
            }
        }
        // The tail after the last separator is always added, so n separators give n+1 parts:
        // "a,,b," split on ',' gives "a", "", "b", "".
        list.add(str.substring(start));
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * 把所有的target换成replacement, 不用正则
     */
    public static String replaceAllString(String str, String target, String replacement) {
        // An empty target would match at the same index forever, so an empty target, like a null
        // argument, returns str unchanged.
        if (str == null || target == null || target.length() == 0) {
            return str;
        }
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int idx;
        while ((idx = str.indexOf(target, start)) >= 0) {
            sb.append(str, start, idx).append(replacement);
            // Searching resumes after the match, so matches never overlap and inserted text is not
            // rescanned: replacing "aa" with "b" in "aaa" gives "ba".
            start = idx + target.length();
        }
        return sb.append(str.substring(start)).toString();
    }

    /**
     * null和Primitive.NULL都算空
     */
    public static boolean isNull(Object obj) {
        return obj == null || obj == Primitive.NULL;
    }

    /**
     * 以"="开头的文本可以当作公式
     */
    public static boolean canBeFormula(Object obj) {
        if (obj == null) {
            return false;
        }
        // Any object is judged by its toString, so a non-string whose text starts with '=' also
        // qualifies.
        String str = obj.toString();
        return str.length() > 0 && str.charAt(0) == '=';
    }

    /**
     * 用c计算公式, 结果存进公式; 出错时结果为null
     */
    public static void dealFormulaValue(FormulaProvider formula, CalculatorProvider c) {
        try {
            // Every exception from evaluation is caught and stored as a null result, the same as a
            // formula whose value is null.
            formula.setResult(c.evalValue(formula));
        } catch (Exception e) {
            formula.setResult(null);
        }
    }

    /**
     * 克隆对象: FCloneable和有公开clone方法的对象克隆, 数组复制一份, 其它(比如不可变的值)原样返回
     */
    public static Object cloneObject(Object obj) throws CloneNotSupportedException {
        // FCloneable is tried first; other Cloneable objects go through reflection because
        // Object.clone is protected.
        if (obj instanceof FCloneable) {
            return ((FCloneable) obj).clone();
        }
        if (obj instanceof Cloneable) {
            try {
                // getMethod does not find clone on array classes, so arrays are copied here. The
                // copy is shallow: a String[][] copy shares its inner arrays.
                if (obj.getClass().isArray()) {
                    int len = java.lang.reflect.Array.getLength(obj);
                    Object copy = java.lang.reflect.Array.newInstance(obj.getClass().getComponentType(), len);
                    System.arraycopy(obj, 0, copy, 0, len);
                    return copy;
                }
                Method m = obj.getClass().getMethod("clone", new Class[0]);
                return m.invoke(obj, new Object[0]);
            } catch (Exception e) {
                throw new CloneNotSupportedException(e.getMessage());
            }
        }
        // Everything else, including null, comes back as the same reference, not a copy.
        return obj;
    }

    /**
     * 读出对象(或其父类)中私有字段的值
     */
    public static Object getPrivateFieldValue(Object obj, String fieldName) throws Exception {
        Class cls = obj.getClass();
        // Searches from the runtime class upward, so a subclass field hides a parent field with
        // the same name; obj must not be null.
        while (cls != null) {
            try {
                Field f = cls.getDeclaredField(fieldName);
                f.setAccessible(true);
                return f.get(obj);
            } catch (NoSuchFieldException e) {
                cls = cls.getSuperclass();
            }
        }
        throw new NoSuchFieldException(fieldName);
    }

    /**
     * 由文件头猜扩展名(带点), 猜不出返回空字符串
     */
    public static String getFileTypeFromBytes(byte[] b) {
        if (b == null || b.length < 4) {
            return StringUtils.EMPTY;
        }
        // Bytes are masked to 0..255 so they compare with unsigned header values. The checks run
        // in order and stop at the first match; two-byte tests such as "PK" accept any data with
        // that start, so zip-based containers report ".zip".
        int b0 = b[0] & 0xFF, b1 = b[1] & 0xFF, b2 = b[2] & 0xFF, b3 = b[3] & 0xFF;
        if (b0 == 0xFF && b1 == 0xD8) {
            return ".jpg";
        } else if (b0 == 0x89 && b1 == 'P' && b2 == 'N' && b3 == 'G') {
            return ".png";
        } else if (b0 == 'G' && b1 == 'I' && b2 == 'F') {
            return ".gif";
        } else if (b0 == 'B' && b1 == 'M') {
            return ".bmp";
        } else if (b0 == '%' && b1 == 'P' && b2 == 'D' && b3 == 'F') {
            return ".pdf";
        } else if (b0 == 'P' && b1 == 'K') {
            return ".zip";
        } else if (b0 == 0xD0 && b1 == 0xCF && b2 == 0x11 && b3 == 0xE0) {
            return ".doc";
        }
        return StringUtils.EMPTY;
    }

    /**
     * 运行的java的主版本号, 比如1.6为6, 17为17
     */
    public static int getMajorJavaVersion() {
        String v = System.getProperty("java.specification.version", "1.0");
        // The "1." prefix of older version strings is dropped: "1.8" gives 8 and "11" gives 11.
        // The default "1.0" and unparsable text both give 0.
        if (v.startsWith("1.")) {
            v = v.substring(2);
        }
        int dot = v.indexOf('.');
        try {
            return Integer.parseInt(dot > 0 ? v.substring(0, dot) : v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 安装目录: 系统属性"fr.home", 没有就是当前工作目录
     */
    public static String getInstallHome() {
        return System.getProperty("fr.home", System.getProperty("user.dir"));
    }

    /**
     * 写进xml前处理xml中不能放的字符: "\"写成"\\", 控制字符写成"\\uXXXX"
     */
    public static String writeSpecialString(String str) {
        if (str == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c < ' ' && c != '\n' && c != '\r' && c != '\t') {
                // Newline, return and tab stay as they are; other control characters get four hex
                // digits. For example, 0x1F gives "0001f", whose last four characters are "001f".
                String hex = "000" + Integer.toHexString(c);
                sb.append("\\u").append(hex.substring(hex.length() - 4));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * writeSpecialString的反过程
     */
    public static String readSpecailString(String str) {
        // Text without a backslash is returned as the same object.
        if (str == null || str.indexOf('\\') < 0) {
            return str;
        }
        StringBuffer sb = new StringBuffer(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '\\' && i + 1 < str.length()) {
                char n = str.charAt(i + 1);
                if (n == '\\') {
                    sb.append('\\');
                    i++;
                    continue;
                } else if (n == 'u' && i + 5 < str.length()) {
                    try {
                        sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
                        i += 5;
                        continue;
                    } catch (NumberFormatException ignore) {
                        // 不是转义, 原样保留
                    }
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * 读许可证文件(当前环境目录, 没有环境时为Consts.getEnvHome(), 下面resources中的*.lic)的内容, 没有许可证文件时返回null
     */
    public static synchronized byte[] getBytes() {
        // Shares the lock with retryLicLock. Later calls return the same cached array, or the
        // cached null when no file existed.
        if (!licRead) {
            licBytes = readLicFile();
            licRead = true;
        }
        return licBytes;
    }

    /**
     * 下次getBytes时重新找许可证文件(加密锁或许可证文件可能换过)
     */
    public static synchronized void retryLicLock() {
        licRead = false;
        licBytes = null;
    }

    private static byte[] readLicFile() {
        String home = GeneralContext.getEnvProvider() == null ? Consts.getEnvHome() : GeneralContext.getEnvProvider().getPath();
        File folder = new File(home, LIC_FOLDER);
        File[] files = folder.listFiles();
        // The first *.lic entry returned by listFiles is used; that order is not defined, so with
        // several files the choice may vary. A missing folder lists as null and gives null.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile() && files[i].getName().endsWith(LIC_SUFFIX)) {
                try {
                    InputStream in = new FileInputStream(files[i]);
                    try {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                        return out.toByteArray();
                    } finally {
                        // Closed in finally so the file is released even when reading fails.
                        in.close();
                    }
                } catch (IOException e) {
                    // A read error ends the search instead of trying another file.
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * 解出许可证的内容写到out. 这里没有许可证的解码, 所以总是拒绝: 没有内容时和有内容时都抛出异常, out里什么也不写.
     */
    public static void decode(byte[] bytes, OutputStream out) throws Exception {
        if (bytes == null) {
            throw new Exception("No licence.");
        }
        throw new Exception("The licence can not be read.");
    }

    /**
     * 许可证解出的内容, 没有或解不出时返回null
     */
    public static String getLicContent() {
        byte[] bytes = getBytes();
        if (bytes == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            decode(bytes, out);
            // Decoded bytes are read as UTF-8; any exception, including those from decode, gives
            // null.
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 由许可证内容生成软锁的内容; 没有许可证内容时为null
     */
    public static String getSoftLockContent(String licContent) {
        if (licContent == null) {
            return null;
        }
        return getLicContent() == null ? null : licContent;
    }
}
