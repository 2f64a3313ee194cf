/*
 * Shows the report operation time map. The chartTime request parameter is trimmed and passed as
 * ENDTIME into an embedded reportlet, which is built from a bundled template with the page actor.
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

public class ServerConfigReportOPTimeMapAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		Map parameterMap = new HashMap();
		// String.valueOf turns a missing parameter into the text "null", so trim below never meets
		// a null reference.
		String chartTime = String.valueOf(WebUtils.getHTTPRequestParameter(req,
				"chartTime"));
		// The request's chartTime reaches the template under the name ENDTIME, with its
		// surrounding whitespace removed.
		parameterMap.put("ENDTIME", chartTime.trim());

        // Unlike the detail and statistics pages, this reportlet is created with the page actor
        // rather than the view actor.
        ReportletDealWith.dealWithEmbeddedReportlet(req,res,ReportletUtils.createEmbeddedReportlet("/com/fr/web/platform/cpt/server/reportoptimemap.cpt",ActorFactory.getActor("page"),parameterMap));
	}

	public String getCMD() {
		return "sc_report_op_timemap";
	}

}
