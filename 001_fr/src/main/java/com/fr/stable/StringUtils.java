/*
 * Null-tolerant string helpers: emptiness and blankness tests, containment, forcing a prefix or
 * suffix, and joining. The isNot* methods are plain negations, so null counts as both empty and
 * blank.
 */
package com.fr.stable;

/**
 * 字符串的工具方法, 都对null安全
 */
public class StringUtils {

    public static final String EMPTY = "";

    private StringUtils() {
    }

    /**
     * null或长度为0
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * null, 长度为0或全是空白字符
     */
    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            // Whitespace follows Character.isWhitespace, so a non-breaking space (U+00A0) makes
            // the string not blank.
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * str中是否含有searchStr, 有一个为null就返回false
     */
    public static boolean contains(String str, String searchStr) {
        if (str == null || searchStr == null) {
            return false;
        }
        // An empty searchStr is found in any non-null str.
        return str.indexOf(searchStr) >= 0;
    }

    /**
     * 保证str以prefix开头, 没有就加上. str为null时当作空字符串.
     */
    public static String perfectStart(String str, String prefix) {
        if (str == null) {
            return prefix;
        }
        // Example: ("b", "/") gives "/b" and ("/b", "/") stays "/b"; perfectEnd works the same way
        // at the end.
        return str.startsWith(prefix) ? str : prefix + str;
    }

    /**
     * 保证str以suffix结尾, 没有就加上. str为null时当作空字符串.
     */
    public static String perfectEnd(String str, String suffix) {
        if (str == null) {
            return suffix;
        }
        return str.endsWith(suffix) ? str : str + suffix;
    }

    /**
     * 用分隔符连接字符串数组, 数组为null时返回空字符串
     */
    public static String join(String separator, String[] arr) {
        if (arr == null) {
            return EMPTY;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < arr.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            // Null elements print as "null", and an empty array gives the empty string.
            sb.append(arr[i]);
        }
        return sb.toString();
    }
}
