/*
 * Serves the login board settings page by rendering an embedded form built from a bundled .frm
 * path.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.reportlet.ReportletUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerConfigLoginBoardSettingAction extends ActionNoSessionCMD{
	
	
	@Override
	public void actionCMD(final HttpServletRequest req, final HttpServletResponse res)
			throws Exception {
		
		// ReportletUtils takes the request, the response and the formlet built from this path, and
		// produces the whole reply.
		ReportletUtils.webletDealWith(req,res,ReportletUtils.createEmbeddedFormlet("/com/fr/web/platform/form/loginboardsetting.frm"));
	}
	
	public String getCMD() {
		return "sc_loginboardsetting";
	}
}
