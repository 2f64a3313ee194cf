/*
 * Shows error log details for a time window. The built-in errlogdetail.cpt template is rendered as
 * an embedded reportlet with the "view" actor. START_TIME and END_TIME from the request are passed
 * as template parameters under the same names.
 */
package com.fr.web.core.service;

import com.fr.stable.ActorFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.reportlet.ReportletUtils;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerConfigErrorLogDetailAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // 获取参数
        Map paraMap = new HashMap();
        String startTime = WebUtils.getHTTPRequestParameter(req, "START_TIME");
        // Values are passed as the raw request strings, and null when the parameter is absent.
        paraMap.put("START_TIME", startTime);
        String endTime = WebUtils.getHTTPRequestParameter(req, "END_TIME");
        paraMap.put("END_TIME", endTime);

        // 将模板填充到页面上
        ReportletDealWith.dealWithEmbeddedReportlet(req, res,
                ReportletUtils.createEmbeddedReportlet("/com/fr/web/platform/cpt/server/errlogdetail.cpt",
                ActorFactory.getActor("view"), paraMap));

    }

    /**
     * Command name this action answers to.
     */
    public String getCMD() {
        return "sc_errorlog_detail";
    }

}
