/*
 * Handles "getHomePageURL". It prints the configured home page URL, normally with an fr_check_url
 * query parameter holding the current time, and that time is also stored in the session.
 * addTimestamp is public and static, so other callers can reuse the same URL decoration.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取主页地址
 */
public class FSManagerModuleGetHomePageURLAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "getHomePageURL";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(addTimestamp(req, FSConfig.getInstance().getHomePageURL()));
        writer.flush();
        writer.close();
    }

    /*
	 * 给url末尾添加fr_check_url参数, 参数值为当前时间并存入session
	 */
    public static String addTimestamp(HttpServletRequest req, String homePageUrl) {
        String check = Calendar.getInstance().getTime().toString();
        // The time string is both the session attribute's name and its value. It is stored even
        // when "notchecked" makes the URL come back unchanged.
        req.getSession().setAttribute(check, check);
        // Boolean.valueOf is true only for "true", ignoring case. A missing or other value gives
        // false, and the parameter is then appended.
        boolean shouldNotCheck = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "notchecked"));
        if (shouldNotCheck) {
            return homePageUrl;
        }
        // indexOf > 0 means the URL has a "?" after its first character. "a.html?x=1" becomes
        // "a.html?x=1&fr_check_url=<time>", while "a.html" becomes "a.html?fr_check_url=<time>".
        if (homePageUrl.indexOf("?") > 0) {
            return homePageUrl + "&fr_check_url=" + check;
        }
        return homePageUrl + "?fr_check_url=" + check;
    }
}
