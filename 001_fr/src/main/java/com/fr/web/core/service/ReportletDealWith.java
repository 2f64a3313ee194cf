/*
 * Renders a reportlet request. Once a session exists, dealWithReportlet routes the request to
 * printing, export, offline-write output or page HTML, while the embedded variant goes straight to
 * page HTML. dealWithPageHtml builds the template context, turns off caching and writes either the
 * edit page or, through dealWithPageTemplate, a view page. That view page is chosen by debug flag,
 * mobile browser, mobile app and parameter settings. Mobile-app requests from a non-mobile browser
 * get JSON with the session id and parameter form instead of HTML.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.OfflineUtils;
import com.fr.base.parameter.ParameterUI;
import com.fr.general.ComparatorUtils;
import com.fr.general.VT4FR;
import com.fr.json.JSONObject;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.web.Weblet;
import com.fr.web.Browser;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.SessionDealWith;
import com.fr.web.reportlet.EmbeddedTplReportlet;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 预览报表模版
 */
public class ReportletDealWith {
    /**
     * Passed to setDateHeader as the Expires time, a moment in the past, so responses count as
     * already stale.
     */
    private static final int HEAD_EXPIRES = -10;
    private static final int DEFAULT_VIEWPORT_WIDTH = 980;

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private ReportletDealWith() {

    }

    public static void dealWithReportlet(HttpServletRequest req, HttpServletResponse res, Weblet weblet, boolean notPage) throws Exception {
        String sessionID = SessionDealWith.generateSessionID(req, res, weblet);

        // If no usable session comes out of generateSessionID, the request ends here and nothing
        // is written.
        if (sessionID == null || !SessionDealWith.hasSessionID(sessionID)) {
            return;
        }

        // format takes precedence over every other flag: pdfprint goes to PDF printing, and any
        // other value goes to export.
        if (WebUtils.getHTTPRequestParameter(req, "format") != null) {
            // 导出和打印
            String format = WebUtils.getHTTPRequestParameter(req, "format");
            if (ComparatorUtils.equals(format, "pdfprint")) {
                PDFPrintPrintAction.dealWidthPrint(req, res);
            } else {
                String embedParameter = WebUtils.getHTTPRequestParameter(req, "__embed__");
                // Only the exact string true turns on embedded export; any other value, or none,
                // means false.
                boolean embed = "true".equals(embedParameter);
                ExportService.dealWithExport(req, res, sessionID, embed);
            }

        } else if (WebUtils.getHTTPRequestParameter(req, "isWriteOfflinePage") != null) {
            // The offline page receives the session id inside a small object literal, such as
            // {sessionID:"abc"} for session abc.
            OfflineUtils.offlineWrite(req, res, WebUtils.createPrintWriter(res), "{sessionID:\"" + sessionID + "\"}");

        } else {
            String op = WebUtils.getHTTPRequestParameter(req, "op");
            // The op values edit, form, sheet, view and write give a non-page view, while a blank
            // op, preview, page or any other value gives page mode, unless notPage is set. For
            // example, op=write gives false and op=abc gives true.
            dealWithPageHtml(req, res, sessionID, ComparatorUtils.equals("edit", op), !notPage && (StringUtils.isBlank(op) || ComparatorUtils.equals("preview", op)
                    || ComparatorUtils.equals("page", op) ||
                    (!ComparatorUtils.equals("edit", op)
                            && !ComparatorUtils.equals("form", op)
                            && !ComparatorUtils.equals("sheet", op)
                            && !ComparatorUtils.equals("view", op)
                            && !ComparatorUtils.equals("write", op))));
        }
    }

    public static void dealWithEmbeddedReportlet(HttpServletRequest req, HttpServletResponse res, EmbeddedTplReportlet etReportlet) throws Exception {
        String sessionID = SessionDealWith.generateSessionID(req, res, etReportlet);

        if (sessionID == null || !SessionDealWith.hasSessionID(sessionID)) {
            return;
        }

        // Embedded reportlets are never in edit mode; page mode follows whether the actor
        // pre-calculates.
        dealWithPageHtml(req, res, sessionID, false, etReportlet.getActor().willPreCalculate());
    }

    private static void dealWithPageHtml(HttpServletRequest req, HttpServletResponse res, String sessionID, boolean isEdit, boolean isPage) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // Without session info there is nothing to render, so the request ends without output.
        if (sessionIDInfor == null) {
            return;
        }
        Map map4Tpl = null;

        if (isEdit) {
            map4Tpl = ReportWebUtils.context4EditTpl(req, sessionIDInfor);
        } else {
            map4Tpl = ReportWebUtils.context4PageTpl(req, sessionIDInfor);
        }

        // These three headers keep browsers and proxies from reusing an earlier render of the
        // report.
        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "no-cache, no-store");
        res.setDateHeader("Expires", HEAD_EXPIRES);

        try {
            if (isEdit) {
                // 编辑模式直接输出
                WebUtils.writeOutTemplate("/com/fr/view/web/html/edit.html", res, map4Tpl);
            } else {
                dealWithPageTemplate(req, res, map4Tpl, isPage, sessionIDInfor);
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            throw e;
        }

    }

    public static void dealWithPageTemplate(HttpServletRequest req, HttpServletResponse res, Map map4Tpl, boolean isPage, ReportSessionIDInfor sessionIDInfor) throws Exception {
        // 浏览报表模版
        if (!isPage || !Browser.resolve(req).shouldCheckHTMLType()) {
            map4Tpl.put("DOCTYPE", "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
        }
        // An __isdebug__ parameter with any value picks the debug page before any device check.
        if (req.getParameter("__isdebug__") != null) {
            WebUtils.writeOutTemplate("/com/fr/web/core/page_debug.html", res, map4Tpl);
        } else if (Browser.resolve(req).isMobile()) {
            // 手机端使用不同的模版
            if (sessionIDInfor != null) {
                if (WebUtils.isMobileAPPRequest(req)) {
                    // 在session中标记移动APP访问
                    req.getSession(true).setAttribute("__mobileapp__", "true");

                    ReportParameterAttr rpa = getReportParameterAttr(sessionIDInfor);
                    Object piObj = map4Tpl.get("__pi__");
                    // The parameter-window page is used unless __pi__ is false (case ignored). It
                    // also needs parameter attributes on the template, edition support for the
                    // parameter interface, the window set to show and a parameter UI.
                    if (!(piObj != null && "false".equalsIgnoreCase(piObj.toString())) && rpa != null) {
                        ParameterUI ui = rpa.getParameterUI();
                        if (VT4FR.PARAMETER_INTERFACE.support()
                                && rpa.isShowWindow()
                                && ui != null) {
                            WebUtils.writeOutTemplate("/com/fr/web/mobile/core/mpage_noscale.html", res, map4Tpl);
                            return;
                        }
                    }

                    // Otherwise the actor's scaling setting chooses between the no-minimum-scale
                    // page and the standard mobile page.
                    if (sessionIDInfor.getActor().shouldNotBeScale()) {
                        WebUtils.writeOutTemplate("/com/fr/web/mobile/core/mpage_nominscale.html", res, map4Tpl);
                    } else {
                        WebUtils.writeOutTemplate("/com/fr/web/mobile/core/mpage.html", res, map4Tpl);
                    }
                } else {
                    // Mobile browsers outside the app get the browser-only page.
                    WebUtils.writeOutTemplate("/com/fr/web/mobile/core/mpage_browseronly.html", res, map4Tpl);
                }
            }
        } else if (WebUtils.isMobileAPPRequest(req)) {
            // 手机APP返回json格式的内容
            PrintWriter writer = WebUtils.createPrintWriter(res);
            // The reply is JSON with the session id and, when the template defines parameters, a
            // parameter object.
            JSONObject total = new JSONObject();

            // sessionid
            total.put("sessionid", sessionIDInfor.getSessionID());

            // 参数定义
            ReportParameterAttr rpa = getReportParameterAttr(sessionIDInfor);
            if (rpa != null) {
                JSONObject para = new JSONObject();
                total.put("parameter", para);
                // para_wdith, para_height
                para.put("width", 200);
                para.put("height", 400);

                ParameterUI ui = rpa.getParameterUI();
                if (ui != null) {
                    Repository repo = new ReportRepositoryDeal(req, sessionIDInfor);
                    // The UI is stored on the session as paramsheet before excutedFormJS runs with
                    // a repository built from this request and the para object.
                    sessionIDInfor.setAttribute("paramsheet", ui);
                    ui.excutedFormJS(repo, para);
                }
            }

            writer.print(total);
            writer.flush();
            writer.close();
        } else {
            // Desktop browsers that are neither in debug mode nor the mobile app get the standard
            // page template.
            WebUtils.writeOutTemplate("/com/fr/web/core/page.html", res, map4Tpl);
        }
    }

    // 通过模板获取参数
    private static ReportParameterAttr getReportParameterAttr(ReportSessionIDInfor sessionIDInfor) {
        // Returns null when the session holds no workbook definition, so callers must check for
        // null before reading parameters.
        return sessionIDInfor.getWorkBookDefine() == null ? null : sessionIDInfor.getWorkBookDefine().getReportParameterAttr();
    }
}
