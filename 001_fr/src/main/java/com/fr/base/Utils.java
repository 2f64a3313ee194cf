/*
 * Static helpers for turning values into text and text into numbers, ordering mixed values,
 * copying streams, files and directories, zipping a tree and joining classpath resources. Text and
 * number conversion run through objectToString and objectToNumber, so arrays, numbers and dates
 * convert the same way in each helper. Copying shares copyBinaryTo; whether a helper closes its
 * streams differs per method.
 */
package com.fr.base;

import com.fr.data.DataUtils;
import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 常用的值转换, 文件和流工具.
 */
public class Utils {

    private static final int BUFFER_SIZE = 8192;

    private Utils() {
    }

    /**
     * 值转为文本: 空值为"", 整数值的小数不带".0", 日期为yyyy-MM-dd HH:mm:ss, 数组用逗号连接元素
     *
     * @param obj 值
     * @return 文本
     */
    public static String objectToString(Object obj) {
        // Arrays flatten recursively, so an FArray holding 1 and an inner FArray of 2 and 3
        // renders as "1,2,3". An empty array gives "".
        if (obj instanceof FArray) {
            FArray array = (FArray) obj;
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length(); i++) {
                sb.append(i == 0 ? "" : ",").append(objectToString(array.elementAt(i)));
            }
            return sb.toString();
        }
        return GeneralUtils.objectToString(obj);
    }

    /**
     * 小数转文本, 不用科学计数法, 去掉末尾的0
     *
     * @param d 数
     * @return 文本
     */
    public static String doubleToString(double d) {
        // Checked first because BigDecimal cannot take the text "NaN" or "Infinity" and would
        // throw.
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return String.valueOf(d);
        }
        return convertNumberStringToString(Double.valueOf(d));
    }

    /**
     * 数转文本, 不用科学计数法, 去掉末尾的0
     *
     * @param number 数
     * @return 文本
     */
    public static String convertNumberStringToString(Number number) {
        if (number == null) {
            return "";
        }
        BigDecimal bd = number instanceof BigDecimal ? (BigDecimal) number : new BigDecimal(number.toString());
        // toPlainString undoes the exponent form that stripTrailingZeros can produce. Integer 100
        // becomes 1E+2 and then "100". BigDecimal 2.500 becomes "2.5". Double 1e20 becomes
        // "100000000000000000000".
        String s = bd.stripTrailingZeros().toPlainString();
        return "-0".equals(s) ? "0" : s;
    }

    /**
     * 值转为数, 不能转换时为0
     *
     * @param obj       值
     * @param returnNull 不能转换时是否返回null
     * @return 数
     */
    public static Number objectToNumber(Object obj, boolean returnNull) {
        // Checks run in order. Numbers pass through unchanged, booleans become 1 or 0, and dates
        // become epoch milliseconds as a Long.
        if (obj instanceof Number) {
            return (Number) obj;
        }
        if (obj instanceof Boolean) {
            return Integer.valueOf(((Boolean) obj).booleanValue() ? 1 : 0);
        }
        if (obj instanceof Date) {
            return Long.valueOf(((Date) obj).getTime());
        }
        // Null and Primitive.NULL skip parsing and take the default. Everything else is parsed
        // from its trimmed text, so " 42 " works.
        if (obj != null && obj != Primitive.NULL) {
            String s = objectToString(obj).trim();
            try {
                if (s.matches("[+-]?\\d+")) {
                    try {
                        long l = Long.parseLong(s);
                        // Narrowed to Integer when the cast loses nothing, so "42" gives Integer
                        // 42 and "3000000000" stays a Long. Digits beyond the long range make
                        // parseLong throw and come back as a Double.
                        return l == (int) l ? (Number) Integer.valueOf((int) l) : Long.valueOf(l);
                    } catch (NumberFormatException e) {
                        return Double.valueOf(s);
                    }
                }
                return Double.valueOf(s);
            } catch (NumberFormatException e) {
                // 不能转换
            }
        }
        // With returnNull false, both null and unparseable text give Integer 0, which callers
        // cannot tell from a real zero.
        return returnNull ? null : Integer.valueOf(0);
    }

    /**
     * 值是公式时用计算器算出结果并存进公式
     *
     * @param value 值
     * @param c     计算器
     */
    public static void dealFormulaValue(Object value, CalculatorProvider c) {
        // Non-Formula values are ignored. On an evaluation error the error is logged and setResult
        // is skipped, so the formula keeps its earlier result.
        if (value instanceof Formula) {
            Formula formula = (Formula) value;
            try {
                formula.setResult(c.evalValue(formula));
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * 文本转为数: 整数为Integer(超出时为Long), 其它为Double
     *
     * @param text 文本
     * @return 数, 不是数时为null
     */
    public static Number string2Number(String text) {
        return objectToNumber(text, true);
    }

    /**
     * 读完输入流的所有字节, 不关闭流. 读出错时记下错误, 返回已读到的字节.
     *
     * @param in 输入
     * @return 字节
     */
    public static byte[] inputStream2Bytes(InputStream in) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            // Each chunk is written before the next read, so after a read error out holds
            // everything read so far.
            copyBinaryTo(in, out);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return out.toByteArray();
    }

    /**
     * 按编码读完输入流的文本, 不关闭流. 读出错时记下错误, 返回已读到的内容.
     *
     * @param in      输入
     * @param charset 编码
     * @return 文本
     * @throws UnsupportedEncodingException 不支持的编码
     */
    public static String inputStream2String(InputStream in, String charset) throws UnsupportedEncodingException {
        // All bytes are decoded at once, so a multi-byte character split across two buffer reads
        // still decodes correctly.
        return new String(inputStream2Bytes(in), charset);
    }

    /**
     * 本机可用的字体名
     *
     * @return 字体名
     */
    public static String[] getAvailableFontFamilyNames4Report() {
        return java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    }

    /**
     * 是否是整数(可带正负号)
     *
     * @param str 文本
     * @return 是否整数
     */
    public static boolean isNumeric(String str) {
        // Accepts only an optional sign and ASCII digits, so "+12" is true while "1.0", "" and
        // null are false. There is no length limit.
        return str != null && str.matches("[+-]?\\d+");
    }

    /**
     * 地址里是否带有待替换的参数${...}
     *
     * @param url 地址
     * @return 是否带参数
     */
    public static boolean isEmbeddedParameter(String url) {
        return url != null && TemplateUtils.ParameterPattern.matcher(url).find();
    }

    /**
     * 解析数据库里取出的大对象等: 图片附件转成图片, Blob/Clob转成值或图片
     *
     * @param value       值
     * @param showAsImage 是否按图片显示
     * @return 转换后的值
     */
    public static Object resolveOtherValue(Object value, boolean showAsImage) {
        return DataUtils.resolveOtherValue(value, showAsImage, false, null, true);
    }

    /**
     * 两值中小的那个(能比较时), 不能比较时为第一个
     */
    public static Object min(Object a, Object b) {
        return compare(a, b) <= 0 ? a : b;
    }

    /**
     * 两值中大的那个(能比较时), 不能比较时为第一个
     */
    public static Object max(Object a, Object b) {
        return compare(a, b) >= 0 ? a : b;
    }

    /**
     * Numbers compare by double value across types, so Integer 2 equals Double 2.0 and min and max
     * keep a. Comparable values compare directly only when b is an instance of a's class. Anything
     * else compares as text, so String "10" against Integer 9 puts "10" first.
     */
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && b != null && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return objectToString(a).compareTo(objectToString(b));
    }

    /**
     * 把输入流复制到输出流, 不关闭流
     *
     * @param in  输入
     * @param out 输出
     * @throws IOException 读写出错
     */
    public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        out.flush();
    }

    /**
     * 把输入流存成目录下的文件, 完成后关闭输入流
     *
     * @param in       输入
     * @param fileName 文件名(可带子目录)
     * @param dir      目录
     * @throws IOException 读写出错
     */
    public static void copy(InputStream in, String fileName, File dir) throws IOException {
        File target = new File(dir, fileName);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            copyBinaryTo(in, out);
        } finally {
            if (out != null) {
                out.close();
            }
            in.close();
        }
    }

    /**
     * 复制文件或目录(包括子目录)到目标位置
     *
     * @param src  源
     * @param dest 目标
     * @throws IOException 读写出错
     */
    public static void copy(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            dest.mkdirs();
            File[] children = src.listFiles();
            // listFiles returns null when the directory cannot be read, and that case is treated
            // as an empty directory.
            for (int i = 0; children != null && i < children.length; i++) {
                copy(children[i], new File(dest, children[i].getName()));
            }
            return;
        }
        // The opened stream is closed by copy(InputStream, ...). A dest with no parent is written
        // into the current directory.
        copy(new FileInputStream(src), dest.getName(), dest.getParentFile() == null ? new File(".") : dest.getParentFile());
    }

    /**
     * 把多个资源文件的内容连接起来, 每个后面加分隔符. 读不到的资源跳过.
     *
     * @param files 资源路径
     * @param sep   分隔符
     * @return 内容
     */
    public static String concatFiles(String[] files, char sep) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; files != null && i < files.length; i++) {
            String content = BaseUtils.readResourceAsString(files[i]);
            if (content != null) {
                // The separator follows every item, including the last, so contents A and B with
                // ';' give "A;B;".
                sb.append(content).append(sep);
            }
        }
        return sb.toString();
    }

    /**
     * 把目录下的所有文件写进zip, 条目名相对于dir, 前面加base
     *
     * @param out  zip输出
     * @param dir  目录或文件
     * @param base 条目名前缀, 可以为null
     * @throws IOException 读写出错
     */
    public static void zip(ZipOutputStream out, File dir, String base) throws IOException {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            // With a null or empty base the root gets no entry of its own. For a dir holding
            // sub/x.txt, a null base yields "sub/" and "sub/x.txt", and base "r" yields "r/",
            // "r/sub/" and "r/sub/x.txt".
            String prefix = base == null || base.length() == 0 ? "" : base + "/";
            if (prefix.length() > 0) {
                out.putNextEntry(new ZipEntry(prefix));
            }
            for (int i = 0; children != null && i < children.length; i++) {
                zip(out, children[i], prefix + children[i].getName());
            }
            return;
        }
        out.putNextEntry(new ZipEntry(base == null ? dir.getName() : base));
        InputStream in = new FileInputStream(dir);
        try {
            copyBinaryTo(in, out);
        } finally {
            in.close();
        }
    }

    /**
     * 在Windows的资源管理器里打开目录, 其它系统不做什么
     *
     * @param path 目录
     */
    public static void openWindowsFolder(String path) {
        // The prefix match ignores case. A missing os.name reads as empty, which counts as not
        // Windows.
        if (!System.getProperty("os.name", "").toLowerCase().startsWith("windows")) {
            return;
        }
        try {
            // An argument array keeps a path with spaces as a single argument. A launch failure is
            // logged, not thrown.
            Runtime.getRuntime().exec(new String[]{"explorer", path});
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
}
