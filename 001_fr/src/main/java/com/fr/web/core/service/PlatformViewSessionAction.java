/*
 * Answers pm_view_session by passing the request and response to SessionDealWith.viewSessions;
 * this class supplies only the command key.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.SessionDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PlatformViewSessionAction extends ActionNoSessionCMD {

	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		SessionDealWith.viewSessions(req, res);
	}

	public String getCMD() {
		return "pm_view_session";
	}
}
