/*
 * Answers a request with the current logging switches as a single JSON object, written straight to
 * the response writer without needing a session.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.LogConfig;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogGetConfigAction extends ActionNoSessionCMD {
	@Override
	public String getCMD() {
		return "fg_get_config";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		JSONObject jo = getLogConfig();
		PrintWriter pw = WebUtils.createPrintWriter(res);
		jo.write(pw);
		pw.flush();
		pw.close();
	}

	private JSONObject getLogConfig() throws Exception {
		LogConfig cfg = ConfigManager.getInstance().getLogConfig();
		// When no config is stored, a fresh LogConfig is used instead, so the reply still carries
		// all five keys, filled from that class's default flags.
		if (cfg == null) {
			cfg = new LogConfig();
		}

		JSONObject jo = new JSONObject();
		jo.put("exe", cfg.isRecordExe4page());
		jo.put("exp", cfg.isRecordExp());
		jo.put("prt", cfg.isRecordPrt());
		jo.put("err", cfg.isRecordErr());
		// Unlike the four keys above, rdok is read from the running logger rather than from the
		// stored LogConfig.
		jo.put("rdok", FRContext.getLogger().isRecordOK());

		return jo;
	}
}
