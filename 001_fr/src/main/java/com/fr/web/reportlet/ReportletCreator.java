/*
 * Picks a weblet for a request from its "reportlet" or "reportlets" parameter, and builds embedded
 * template weblets for .cpt paths. A single reportlet is handed to EngineModuleFactory. A
 * reportlets description becomes a MultiTemplateReportlet that carries the request's session
 * parameters and its actor. The shared instance is created lazily by getInstance.
 */
package com.fr.web.reportlet;

import com.fr.report.module.EngineModuleFactory;
import com.fr.stable.ActorFactory;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reportlet创建器
 */
public class ReportletCreator implements WebletCreator {
    /**
     * The two request parameter names that mark a reportlet request. getCheckParamPath returns
     * this same array object.
     */
    private static final String[] CHECKPARAMPATH = new String[]{"reportlet",
    		"reportlets"};
    private static ReportletCreator instance = null;

    /**
     * 单例模式
     * @return 单例
     */
    public static ReportletCreator getInstance() {
        if (instance == null) {
            instance = new ReportletCreator();
        }

        return instance;
    }

    /**
     * 构造函数.
     */
    private ReportletCreator() {

    }

    /**
     * 在request和response中设置param必要参数
     * @param req      请求
     * @param res      相应
     * @return 小应用
     * @throws Exception 若出现异常
     */
    public Weblet createWebletByRequest(HttpServletRequest req,
                                        HttpServletResponse res) throws Exception {
        String reportlet = WebUtils.getHTTPRequestParameter(req, "reportlet");
        String reportlets = WebUtils.getHTTPRequestParameter(req, "reportlets");

        // "reportlet" takes priority when both parameters are present. If neither is present, the
        // method returns null.
        if (reportlet != null) {// 目前均支持
            return EngineModuleFactory.generateReportlet(reportlet);
        } else if (reportlets != null) {
            // Page numbers cumulate unless __cumulatepagenumber__ equals exactly "false". A
            // missing value, or "FALSE", keeps cumulation on.
            MultiTemplateReportlet multiTemplateReportlet = new
                    MultiTemplateReportlet(
                    reportlets, WebUtils.parameters4SessionIDInfor(req),
                    !"false".equals(WebUtils.getHTTPRequestParameter(req,
                            "__cumulatepagenumber__")));
            multiTemplateReportlet.setActor(ActorFactory.getActor(req));

            return multiTemplateReportlet;
        }

        return null;
    }

    /**
     *  创建内嵌的webLet.
     * @param tplPath 模板路径
     * @param parameterMap 参数MAP
     * @return 小应用
     * @throws Exception 出现异常
     */
    public Weblet createEmbeddedWeblet(String tplPath, Map parameterMap) throws Exception {
        // Only a non-null path ending in ".cpt" (case-sensitive) gets an embedded reportlet, with
        // the actor taken from ActorFactory.getActor("page"). Any other path returns null.
        if (tplPath != null && tplPath.endsWith(".cpt")) {
            return new EmbeddedTplReportlet(tplPath, ActorFactory.getActor(
                "page"), parameterMap);
        } else {
            return null;
        }
    }

    /**
     *  返回reportlet的关键参数路径
     * @return 关键参数路径
     */
    public String[] getCheckParamPath() {
        return CHECKPARAMPATH;
    }
}
