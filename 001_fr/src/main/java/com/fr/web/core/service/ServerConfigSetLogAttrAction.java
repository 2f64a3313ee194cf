/*
 * Handles "sc_log_set". It reads the error-recording flag and a log level name from the request,
 * stores both in the configuration held by ConfigManager, and saves it. The response body is
 * empty.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.FRLevel;
import com.fr.general.LogConfig;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerConfigSetLogAttrAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter printWriter = WebUtils.createPrintWriter(res);

		LogConfig lc = ConfigManager.getInstance().getLogConfig();
		// The flag is true only when the parameter is "true" in any letter case.
		lc.setRecordErr(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "iserrorrecord")));

		String level = WebUtils.getHTTPRequestParameter(req, "loglevel");
        // The level name is looked up with FRLevel.getByName, and the value of getLevel for that
        // entry is what gets stored.
        ConfigManager.getInstance().setServerLogLevel(FRLevel.getByName(level).getLevel());

        FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
        
        printWriter.flush();
        printWriter.close();
	}

	@Override
	public String getCMD() {
		return "sc_log_set";
	}

}
