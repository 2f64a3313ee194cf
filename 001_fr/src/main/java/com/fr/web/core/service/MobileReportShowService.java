/*
 * Renders the page of an existing report session in a mobile mode. It adds a script snippet to the
 * template context built by ReportWebUtils, then hands rendering to ReportletDealWith.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.stable.web.core.Service;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.SessionDealWith;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 手机微官网独立显示的service
 */
public class MobileReportShowService implements Service {

	public String actionOP() {
		return "mobile_reportshow";
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
		// An unknown session ID ends the request without writing any body or headers.
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID);
		if (null == sessionIDInfor) {
			return;
		}
		// Disables caching; the negative Expires value is a point before the epoch, so the reply
		// counts as already expired.
		res.setHeader("Pragma", "No-cache");
		res.setHeader("Cache-Control", "no-cache, no-store");
		res.setDateHeader("Expires", -10);
		Map map = new HashMap();
		// This script string is passed into the template context under mobile_action and reaches
		// the page through context4PolicyPaneTpl.
		map.put("mobile_action", "this._createMobileMiniDown(); contentPane.noClossSession = true;");
		Map map4Tpl = ReportWebUtils.context4PolicyPaneTpl(req, sessionIDInfor, sessionIDInfor.getActor(), map);
		// Only an IOException from rendering is logged and swallowed; any other exception
		// propagates to the caller.
		try {
			ReportletDealWith.dealWithPageTemplate(req, res, map4Tpl, false, sessionIDInfor);
		} catch (IOException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}
}
