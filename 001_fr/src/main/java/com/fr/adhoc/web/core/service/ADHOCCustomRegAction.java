/*
 * Answers the sessionless "ac_custom_reg" command with the JSON array that CustomRegManager builds
 * from its custom sort entries. It only reads the singleton and writes nothing back.
 */
package com.fr.adhoc.web.core.service;

import com.fr.file.CustomRegManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ADHOCCustomRegAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		CustomRegManager customRegManager = CustomRegManager.getInstance();
		WebUtils.printAsJSON(res, customRegManager.createJSONArray());
	}

	@Override
	public String getCMD() {
		return "ac_custom_reg";
	}

}
