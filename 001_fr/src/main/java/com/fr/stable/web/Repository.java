/*
 * Gives web output code what it needs for one request: the browser, servlet URL and request, a
 * calculator, the resolution, report parameters and session ID. It also stores objects such as
 * images behind a returned URL and replaces i18n marks in templates.
 */
package com.fr.stable.web;

import com.fr.stable.script.CalculatorProvider;

import javax.servlet.http.HttpServletRequest;
import java.util.Map;

/**
 * 输出网页时的环境: 请求, 浏览器, 分辨率, 会话和参数
 */
public interface Repository {

    public BrowserProvider getBrowser();

    /**
     * 把对象(图片等)存起来, 返回取它的地址
     */
    public String checkoutObject(Object source, String type);

    public String checkoutObject(Object source, String type, boolean needProjectName);

    public String getServletURL();

    public HttpServletRequest getHttpServletReques();

    /**
     * 把模板文字中的国际化标记换成当前语言的文字
     */
    public String i18n(String tpl);

    public CalculatorProvider getCalculator();

    public int getResolution();

    public Map getReportParameterMap();

    public String getSessionID();
}
