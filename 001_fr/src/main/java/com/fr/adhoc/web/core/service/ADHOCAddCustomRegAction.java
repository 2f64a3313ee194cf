/*
 * Handles the sessionless "ac_add_customreg" command. It reads the regname parameter, adds that
 * entry to the shared CustomRegManager singleton, then writes the manager through the current
 * environment and replies with JSON.
 */
package com.fr.adhoc.web.core.service;

import com.fr.base.FRContext;
import com.fr.file.CustomRegManager;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ADHOCAddCustomRegAction extends ActionNoSessionCMD {
	public String getCMD() {
		return "ac_add_customreg";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String newReg = WebUtils.getHTTPRequestParameter(req, "regname");
		CustomRegManager customRegManager = CustomRegManager.getInstance();
		// The entry is added in memory before the write, and the failure branch below does not
		// undo it.
		customRegManager.addSortReg(newReg);
		try {
			FRContext.getCurrentEnv().writeResource(customRegManager);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			// On failure, status is the boolean false, while success below sends the string
			// "success", so clients must accept both types.
			WebUtils.printAsJSON(res, new com.fr.json.JSONObject().put("status", false));
			return;
		}
		WebUtils.printAsJSON(res, new com.fr.json.JSONObject().put("status", "success"));
	}
	
}
