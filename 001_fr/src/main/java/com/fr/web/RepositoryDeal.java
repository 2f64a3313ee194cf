/*
 * Wraps one servlet request and its session information so that report rendering code can build
 * links, find out the browser and render localized templates. The constructor takes the servlet
 * URL and browser from the request and then builds a calculator that holds the locale and the
 * session info. i18n renders templates through that calculator. checkoutObject turns a source
 * object and a type string into a link or a data URI, with either the full servlet URL or only the
 * configured servlet mapping as its prefix.
 */
package com.fr.web;

import com.fr.base.Base64;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.general.ManagerFactory;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.BrowserProvider;
import com.fr.stable.web.Repository;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * WebUtils用于Servlet获取各种执行后的模板信息的相关设置.
 */
public class RepositoryDeal implements Repository {
    private HttpServletRequest req;
    protected SessionIDInfor sessionIDInfor;
    private String servletURL;
    private Browser browser;
    private Calculator i18nCalculator;
    /**
     * Defaults to 96, and the two-argument constructor also passes 96.
     */
    private int resolution = 96;

    public RepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor) {
        this(req, sessionIDInfor, 96);
    }

    public RepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor, int resolution) {
        this.req = req;
        this.sessionIDInfor = sessionIDInfor;
        this.servletURL = WebUtils.createServletURL(req);
        this.browser = Browser.resolve(req);
        this.resolution = resolution;

        // Must run after req and sessionIDInfor are assigned, because initCalculator reads both of
        // them.
        initCalculator();
    }

    private void initCalculator() {
        if (i18nCalculator == null) {
            i18nCalculator = Calculator.createCalculator();
            // With no request, the locale falls back to the FRContext locale.
            Locale locale = req == null ? FRContext.getLocale() : req.getLocale();
            i18nCalculator.set("__locale__", locale);
            // Stores the session info as a calculator attribute keyed by its class, so template
            // rendering can reach the session.
            i18nCalculator.setAttribute(SessionIDInfor.class, sessionIDInfor);
        }
    }

    public BrowserProvider getBrowser() {
        return browser;
    }

    public String checkoutObject(Object source, String type) {
        return checkoutObject(source, type, true);
    }

    public String checkoutObject(Object source, String type, boolean needProjectName) {
        // With needProjectName true the prefix is the full servlet URL taken from the request;
        // with false it is "/" plus the configured servlet mapping.
        String prefix = needProjectName ? servletURL : "/" + ManagerFactory.getConfigProvider().getServletMapping();
        // A null source of type "image" gets a placeholder gif served as a resource.
        if (source == null && "image".equals(type)) {
            return prefix + "?op=resource&resource=/com/fr/web/images/s.gif";
        } else if (source instanceof String) {
            String sourceName = (String) source;
            if ("reportlet".equals(type)) {
                // The reportlet name is CJK-encoded first and then URI-encoded, so it passes
                // through both encodings.
                return prefix + "?reportlet=" + CodeUtils.encodeURIComponent(CodeUtils.cjkEncode(sourceName));
            } else if ("resource".equals(type)) {
                // Resource and widget names are appended as given, without encoding.
                return prefix + "?op=resource&resource=" + sourceName;
            } else if ("widget".equals(type)) {
                return prefix + "?op=widget&widgetname=" + sourceName
                    + "&sessionID=" + sessionIDInfor.getSessionID();
            }
        } else if (source instanceof Image && "image".equals(type)) {
            Image image = (Image) source;
            // If the browser can decode base64 images, the image is inlined as a PNG data URI.
            // Otherwise it is registered with the session and fetched later by the id that
            // addImage returns.
            if (browser.supportIMAGEBase64Decode()) {
                return "data:image/png;base64," + Base64.encode(image, "png");
            }
            return prefix + "?op=fr_attach&cmd=ah_image&id=" + sessionIDInfor.addImage(image);
        } else if (source instanceof JSONObject) {
            JSONObject location = (JSONObject) source;
            // When type is null the ftype parameter is left out. The location JSON is URI-encoded.
            return prefix + "?op=widget" + (type == null ? "" : "&ftype=" + type) + "&location=" + CodeUtils.encodeURIComponent(location.toString())
                    + "&sessionID=" + sessionIDInfor.getSessionID();
        }
        // Any other combination returns an empty string, for example a String with type "image" or
        // an unknown type.
        return "";
    }

    public String getServletURL() {
        return servletURL;
    }

    public HttpServletRequest getHttpServletReques() {
        return req;
    }

    public String i18n(String tpl) {
        if (tpl == null) {
            // A null template gives null, not an empty string.
            return null;
        }
        return TemplateUtils.renderTpl(i18nCalculator, tpl);
    }

    public CalculatorProvider getCalculator() {
        return i18nCalculator;
    }

    public int getResolution() {
        return resolution;
    }


    public Map getReportParameterMap() {
        return sessionIDInfor.getParameterMap4Execute();
    }

    public String getSessionID() {
        return sessionIDInfor.getSessionID();
    }
}
