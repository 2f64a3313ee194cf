/*
 * Renders the built-in functionlist.cpt template as an embedded reportlet with the "page" actor
 * and no parameters.
 */
package com.fr.web.core.service;

import com.fr.stable.ActorFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.reportlet.ReportletUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerConfigFunctionListHtmlAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        // 将模板填充到页面上
        ReportletDealWith.dealWithEmbeddedReportlet(req, res,
                ReportletUtils.createEmbeddedReportlet("/com/fr/web/platform/cpt/server/functionlist.cpt",
                ActorFactory.getActor("page")));

    }

    /**
     * Command name this action answers to.
     */
    public String getCMD() {
        return "sc_functionlisthtml";
    }

}
