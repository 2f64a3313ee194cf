/*
 * Handles "sc_basic_set". It copies the server charset, servlet mapping, gzip flag and
 * licence-lock flag from request parameters into the ConfigManager singleton, saves it through the
 * current environment, and replies with plain text.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerConfigSetBasicAttrAction extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "sc_basic_set";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter printWriter = WebUtils.createPrintWriter(res);

		// The reply stays "success" unless a JSONException is caught. In that case the reply is
		// the exception message.
		String rv = "success";
		try {
            ConfigManager.getInstance().setServerCharset(WebUtils.getHTTPRequestParameter(req, "serverCharSet"));
            ConfigManager.getInstance().setServletMapping(WebUtils.getHTTPRequestParameter(req, "serverletMapping"));
            // Boolean.valueOf is true only for "true" in any letter case, so a missing or
            // different value turns the flag off.
            ConfigManager.getInstance().setSupportGzip(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isSupportGzip")));
            ConfigManager.getInstance().setLicUseLock(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isLicUseLock")));
			// The save comes after all four setters so that one write stores them together.
			FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			rv = e.getMessage();
		}

		printWriter.write(rv);
		printWriter.flush();
		printWriter.close();
	}

}
