package com.fr.web;

import com.fr.stable.web.BrowserProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * 访问的浏览器：由请求头User-Agent得到浏览器类型与版本，
 * 生成网页时按浏览器的特点决定HTML的写法。
 * IE8以下的IE按怪异模式(quirks)处理，不支持canvas。
 */
public class Browser implements BrowserProvider {

    private static final int TYPE_OTHER = 0;
    private static final int TYPE_IE = 1;
    private static final int TYPE_FIREFOX = 2;
    private static final int TYPE_CHROME = 3;
    private static final int TYPE_SAFARI = 4;
    private static final int TYPE_OPERA = 5;

    // IE8以下为低版本IE
    private static final int LOW_IE_VERSION = 8;
    // IE9开始支持canvas
    private static final int CANVAS_IE_VERSION = 9;

    private int type = TYPE_OTHER;
    private String version = "";
    private boolean mobile = false;

    private Browser(String userAgent) {
        String ua = userAgent == null ? "" : userAgent;
        String lower = ua.toLowerCase(Locale.ENGLISH);
        if (lower.indexOf("msie ") != -1) {
            type = TYPE_IE;
            version = readVersion(lower, "msie ");
        } else if (lower.indexOf("trident/") != -1) {
            // IE11开始不再带MSIE, 版本在rv:之后
            type = TYPE_IE;
            version = readVersion(lower, "rv:");
        } else if (lower.indexOf("firefox/") != -1) {
            type = TYPE_FIREFOX;
            version = readVersion(lower, "firefox/");
        } else if (lower.indexOf("opera") != -1 || lower.indexOf("opr/") != -1) {
            type = TYPE_OPERA;
            version = readVersion(lower, lower.indexOf("opr/") != -1 ? "opr/" : "version/");
        } else if (lower.indexOf("chrome/") != -1) {
            type = TYPE_CHROME;
            version = readVersion(lower, "chrome/");
        } else if (lower.indexOf("safari/") != -1) {
            type = TYPE_SAFARI;
            version = readVersion(lower, "version/");
        }
        mobile = lower.indexOf("iphone") != -1 || lower.indexOf("ipad") != -1 || lower.indexOf("ipod") != -1
                || lower.indexOf("android") != -1 || lower.indexOf("windows phone") != -1
                || lower.indexOf("mobile") != -1;
    }

    /**
     * 由请求得到浏览器
     *
     * @param req 请求
     * @return 浏览器
     */
    public static Browser resolve(HttpServletRequest req) {
        return new Browser(req == null ? null : req.getHeader("User-Agent"));
    }

    private static String readVersion(String ua, String key) {
        int start = ua.indexOf(key);
        if (start == -1) {
            return "";
        }
        start += key.length();
        int end = start;
        while (end < ua.length() && (Character.isDigit(ua.charAt(end)) || ua.charAt(end) == '.')) {
            end++;
        }
        return ua.substring(start, end);
    }

    private int getMajorVersion() {
        int dot = version.indexOf('.');
        String major = dot == -1 ? version : version.substring(0, dot);
        try {
            return Integer.parseInt(major);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * @return 版本号，如IE8为"8.0"，不识别时为空字符串
     */
    public String getVersion() {
        return version;
    }

    public boolean isIE() {
        return type == TYPE_IE;
    }

    public boolean isFireFox() {
        return type == TYPE_FIREFOX;
    }

    public boolean isMobile() {
        return mobile;
    }

    /**
     * @return IE8以下的IE返回true
     */
    public boolean isLowIEVersion() {
        return isIE() && getMajorVersion() < LOW_IE_VERSION;
    }

    /**
     * @return 分页预览时是否要按怪异模式输出(不写DOCTYPE)
     */
    public boolean shouldCheckHTMLType() {
        return isLowIEVersion();
    }

    public boolean isQuirksModel() {
        return isLowIEVersion();
    }

    public boolean supportBoxModel() {
        return !isQuirksModel();
    }

    /**
     * @return 不支持canvas的IE要加载模拟canvas的脚本
     */
    public boolean shouldLoadCanvas() {
        return isIE() && getMajorVersion() < CANVAS_IE_VERSION;
    }

    public boolean supportCanvas() {
        return !shouldLoadCanvas();
    }

    public boolean shouldConsiderVML() {
        return shouldLoadCanvas();
    }

    public boolean supportIMAGEBase64Decode() {
        return !isLowIEVersion();
    }

    public boolean shouldWriteResizableFeature() {
        return isIE();
    }

    public boolean shouldConsiderHeavyTD() {
        return isIE();
    }

    public boolean skipEmptyPart() {
        return !isQuirksModel();
    }

    public boolean addHiddenTRAhead() {
        return !isIE();
    }

    public boolean shouldAddHiddenTr() {
        return !isIE();
    }

    public boolean fixFrozenOffsetByBorder() {
        return isQuirksModel();
    }

    public boolean fixRowByBorder() {
        return supportBoxModel();
    }

    public boolean shouldDoSomeStuff4MissingRightBorderOfTable() {
        return isIE();
    }

    /**
     * @param mayHideTailRows 合并单元格尾部是否可能有隐藏行
     * @return 是否只处理尾部的隐藏行
     */
    public boolean justDealWithTheHiddenRowsOfTail(boolean mayHideTailRows) {
        return mayHideTailRows;
    }

    public boolean isUseTDWidthInTable() {
        return isQuirksModel();
    }

    public boolean shouldWrapCenter() {
        return isQuirksModel();
    }

    public boolean shouldRelativePosition4ZoomCSS() {
        return isIE();
    }

    public boolean shouldModifyWidth4PainterAccordingToBorderWidth() {
        return supportBoxModel();
    }

    public boolean isNoBlurInImage() {
        return isIE();
    }

    /**
     * @return 下载zip文件时是否要设置ContentType
     */
    public boolean shouldSetContentTypeOnZipDownload() {
        return !isIE();
    }

    /**
     * 按浏览器编码下载文件的文件名：IE用URL编码，其他浏览器用UTF-8字节按ISO-8859-1传送
     *
     * @param fileName 文件名
     * @return 编码后的文件名
     */
    public String getEncodedFileName4Download(String fileName) {
        if (fileName == null) {
            return null;
        }
        try {
            if (isIE()) {
                return URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
            }
            return new String(fileName.getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            return fileName;
        }
    }
}
