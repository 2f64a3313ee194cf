/*
 * Static text encoders for data going into web pages, scripts, URLs and stored settings. cjkEncode
 * and cjkDecode form a bracketed-hex round trip for non-ASCII text, and decodeText just delegates
 * to cjkDecode. htmlEncode, attrEncode and javascriptEncode escape character by character into a
 * StringBuffer, while encodeURIComponent post-processes URLEncoder output. passwordEncode and
 * passwordDecode form an XOR-and-hex round trip marked by a prefix. The HTML, JavaScript and URL
 * methods turn null into an empty string, while both round-trip pairs pass null through.
 */
package com.fr.stable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 文字的编码和解码: 网页上的中日韩文字编码, html, js和url的转义, 保存的密码的编码
 */
public class CodeUtils {

    /**
     * 编码后的密码的前缀
     */
    private static final String PASSWORD_PREFIX = "___";
    /**
     * Each password character is XORed with the entry at its position modulo the table length, so
     * the table repeats along the text; encode and decode must use the same table.
     */
    private static final int[] PASSWORD_MASK = {19, 78, 10, 15, 100, 213, 43, 23};

    private CodeUtils() {
    }

    /**
     * 网页传来的文字中, 非ASCII字符和'['写成"[十六进制]", 比如"中"写成"[4e2d]"
     */
    public static String cjkEncode(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // ']' is escaped as well as '[' and every char above 127, so decoding can't mistake
            // literal brackets for codes; hex isn't padded, e.g. 'é' (0xe9) becomes "[e9]" and '['
            // becomes "[5b]".
            if (c > 127 || c == '[' || c == ']') {
                sb.append('[').append(Integer.toHexString(c)).append(']');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * cjkEncode的反过程, 不成"[十六进制]"形式的部分原样保留
     */
    public static String cjkDecode(String text) {
        // Text without '[' can hold no code and is returned as the same object.
        if (text == null || text.indexOf('[') < 0) {
            return text;
        }
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '[') {
                int end = text.indexOf(']', i + 1);
                // Only 1 to 4 characters between the brackets are tried as hex, which covers every
                // char cjkEncode writes; "[]", "[12345]" and "[zz]" fall through and are copied as
                // plain characters. Any such group is decoded whether or not cjkEncode wrote it,
                // so a literal "[41]" becomes "A".
                if (end > i + 1 && end - i - 1 <= 4) {
                    try {
                        sb.append((char) Integer.parseInt(text.substring(i + 1, end), 16));
                        i = end + 1;
                        continue;
                    } catch (NumberFormatException e) {
                        // 不是编码, 原样保留
                    }
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /**
     * 解开网页传来的文字(cjkEncode的编码)
     */
    public static String decodeText(String text) {
        return cjkDecode(text);
    }

    /**
     * 写进html文字中: 转义&amp; &lt; &gt; &quot;, 换行写成&lt;br&gt;
     */
    public static String htmlEncode(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\r':
                    // A \r\n pair is consumed as one break by skipping the \n, so it gives one
                    // <br> rather than two; a lone \r also becomes <br>.
                    if (i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                        i++;
                    }
                    sb.append("<br>");
                    break;
                case '\n':
                    sb.append("<br>");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 写进html属性值中: 转义&amp; &lt; &gt; &quot; '
     */
    public static String attrEncode(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                // Unlike htmlEncode, the single quote is escaped here, so the result can sit
                // inside an attribute quoted with either quote mark.
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 写进js字符串中: 转义反斜杠, 引号和控制字符
     */
    public static String javascriptEncode(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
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
                default:
                    if (c < ' ') {
                        String hex = "000" + Integer.toHexString(c);
                        sb.append("\\u").append(hex.substring(hex.length() - 4));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * 和js的encodeURIComponent相同: UTF-8编码, 空格写成%20, 保留!'()*~
     */
    public static String encodeURIComponent(String text) {
        if (text == null) {
            return "";
        }
        try {
            // URLEncoder writes spaces as '+' and a literal '+' as "%2B", so replacing '+' only
            // touches spaces; e.g. "a b!" becomes "a+b%21" and then "a%20b!".
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("%21", "!")
                    .replace("%27", "'").replace("%28", "(").replace("%29", ")")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; it
            // would return the input unencoded.
            return text;
        }
    }

    /**
     * 保存的密码编码成"___"开头的十六进制文字
     */
    public static String passwordEncode(String password) {
        if (password == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(PASSWORD_PREFIX);
        for (int i = 0; i < password.length(); i++) {
            // Each XORed char is written as exactly four hex digits (padded with "000", cut to the
            // last four), so a 3-char password becomes the prefix plus 12 hex digits.
            int v = password.charAt(i) ^ PASSWORD_MASK[i % PASSWORD_MASK.length];
            String hex = "000" + Integer.toHexString(v);
            sb.append(hex.substring(hex.length() - 4));
        }
        return sb.toString();
    }

    /**
     * passwordEncode的反过程; 不是"___"开头的文字当作没有编码的密码原样返回
     */
    public static String passwordDecode(String text) {
        // Anything that isn't the prefix followed by whole 4-digit groups is taken as a plain
        // password and returned unchanged, which lets unencoded values pass through.
        if (text == null || !text.startsWith(PASSWORD_PREFIX) || (text.length() - PASSWORD_PREFIX.length()) % 4 != 0) {
            return text;
        }
        StringBuffer sb = new StringBuffer();
        int n = 0;
        // n counts groups so the table position matches the character index used by
        // passwordEncode.
        for (int i = PASSWORD_PREFIX.length(); i < text.length(); i += 4, n++) {
            try {
                int v = Integer.parseInt(text.substring(i, i + 4), 16);
                sb.append((char) (v ^ PASSWORD_MASK[n % PASSWORD_MASK.length]));
            } catch (NumberFormatException e) {
                // One non-hex group makes the whole text count as unencoded.
                return text;
            }
        }
        return sb.toString();
    }
}
