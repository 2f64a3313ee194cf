/*
 * Handles "page_setup_dialog" by rendering pageSetup.html with the session ID and the requested
 * report index. reportIndex must parse as an integer; a missing or non-numeric value makes
 * Integer.parseInt throw before anything is written.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 
* 页面设置对话框的Action 
*/
public class ReadPageSetUpDialogAction implements ActionCMD {
	public String getCMD() {
		return "page_setup_dialog";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		Map map = new HashMap();
		int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(
				req, "reportIndex"));
		map.put("sessionID", sessionID);
		map.put("reportIndex", new Integer(reportIndex));
		WebUtils.writeOutTemplate("/com/fr/web/core/dialog/pageSetup.html",
				res, map);
	}
}
