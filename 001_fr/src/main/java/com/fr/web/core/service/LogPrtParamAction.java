/*
 * Renders the bundled logprt_param.cpt template as an embedded reportlet through
 * ReportletDealWith, using the "page" actor and no parameters. Its command key is fg_param_prt,
 * and LogService includes it among its actions.
 */
package com.fr.web.core.service;

import com.fr.stable.ActorFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.reportlet.ReportletUtils;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogPrtParamAction extends ActionNoSessionCMD {
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		ReportletDealWith.dealWithEmbeddedReportlet(req, res, ReportletUtils.createEmbeddedReportlet("/com/fr/web/log/logprt_param.cpt", ActorFactory.getActor("page"), Collections.EMPTY_MAP));
	}
	
	@Override
	public String getCMD() {
		return "fg_param_prt";
	}
}
