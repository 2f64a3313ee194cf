/*
 * Handles "sc_visitstatehtml" by rendering the built-in visitstate.cpt template as an embedded
 * reportlet with the "page" actor and writing it straight to the response.
 */
package com.fr.web.core.service;

import com.fr.stable.ActorFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.reportlet.ReportletUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// 服务器设置的访问统计界面
public class ServerConfigVisitStateHtmlAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// The template path points to a resource on the classpath, not a user reportlet.
		ReportletDealWith.dealWithEmbeddedReportlet(req, res,
				ReportletUtils.createEmbeddedReportlet("/com/fr/web/platform/cpt/server/visitstate.cpt", ActorFactory.getActor("page")));
	}

	@Override
	public String getCMD() {
		return "sc_visitstatehtml";
	}

}
