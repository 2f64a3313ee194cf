/*
 * Shows the report operation detail page. The START_TIME and END_TIME request parameters are
 * copied under the same names into a parameter map. An embedded reportlet, built from a bundled
 * template with the view actor and that map, then renders the reply.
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

public class ServerConfigReportOPDetailHtmlAction extends ActionNoSessionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		// Both keys are put into the map, each holding whatever value the parameter lookup
		// returns.
		Map paraMap=new HashMap();
		paraMap.put("START_TIME", WebUtils.getHTTPRequestParameter(req,
				"START_TIME"));
		paraMap.put("END_TIME", WebUtils.getHTTPRequestParameter(req, "END_TIME"));
		
		// ReportletDealWith handles the whole response for the reportlet created here.
		ReportletDealWith.dealWithEmbeddedReportlet(req,res,ReportletUtils.createEmbeddedReportlet("/com/fr/web/platform/cpt/server/reportopdetail.cpt",ActorFactory.getActor("view"),paraMap));
	}

	public String getCMD() {
		return "sc_report_op_detail";
	}

}
