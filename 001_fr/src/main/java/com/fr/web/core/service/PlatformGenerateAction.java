/*
 * Answers pm_generate by building an embedded formlet from a fixed .frm template with three
 * parameters, the requested user name, the client IP and the server's printer names, and passing
 * it to ReportletUtils with the request and response.
 */
package com.fr.web.core.service;

import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.reportlet.ReportletUtils;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PlatformGenerateAction extends ActionNoSessionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		Map paraMap = new HashMap();
		String userip = WebUtils.getIpAddr(req);
		// A local client address is sent as the word localhost instead of the raw IP.
		if (WebUtils.isLocalHost(userip)) {
			userip = "localhost";
		}
		String username = WebUtils.getHTTPRequestParameter(req, "fr_username");

		paraMap.put("username", username);
		paraMap.put("userip", userip);
		// Printer names are those of the machine running the server, passed as the string form of
		// an FArray.
		paraMap.put("printerlist", new FArray(GeneralUtils.getSystemPrinterNameArray()).toString());
		ReportletUtils.webletDealWith(req, res, ReportletUtils.createEmbeddedFormlet("/com/fr/web/platform/form/frplatform.frm",
				paraMap));
	}

	public String getCMD() {
		return "pm_generate";
	}
}
