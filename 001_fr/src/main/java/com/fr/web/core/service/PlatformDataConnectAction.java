/*
 * Answers pm_data_connect by handing the data-connection HTML template at a fixed classpath
 * location, together with the response, to WebUtils.dealWithTemplate.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PlatformDataConnectAction extends ActionNoSessionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		WebUtils.dealWithTemplate("/com/fr/web/platform/html/frplatform_dataconnect.html", res);
	}

	public String getCMD() {
		return "pm_data_connect";
	}
}
