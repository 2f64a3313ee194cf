/*
 * Renders the log manager HTML template. The template is filled with the current logging flags as
 * a JSON object under "config" and a needTitle boolean taken from the request.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.LogConfig;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogInitManagerPaneAction extends ActionNoSessionCMD {
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		HashMap map = new HashMap();
		map.put("config", getLogConfig());
		String needT = WebUtils.getHTTPRequestParameter(req, "needTitle");
		// needTitle is parsed with new Boolean(String), so only a case-insensitive "true" gives
		// true. For example, "no" or "1" give false, and a missing or blank parameter defaults to
		// true.
		if (StringUtils.isNotBlank(needT)) {
			map.put("needTitle", new Boolean(needT));
		} else {
			map.put("needTitle", new Boolean(true));
		}
		WebUtils.writeOutTemplate("/com/fr/web/log/logmanager.html", res, map);
	}
	
	@Override
	public String getCMD() {
		return "fg_manager";
	}

	/**
	 * Builds the same five-key JSON as LogGetConfigAction, falling back to a default LogConfig
	 * when none is stored.
	 */
	private JSONObject getLogConfig() throws Exception {
		LogConfig cfg = ConfigManager.getInstance().getLogConfig();
		if (cfg == null) {
			cfg = new LogConfig();
		}

		JSONObject jo = new JSONObject();
		jo.put("exe", cfg.isRecordExe4page());
		jo.put("exp", cfg.isRecordExp());
		jo.put("prt", cfg.isRecordPrt());
		jo.put("err", cfg.isRecordErr());
		jo.put("rdok", FRContext.getLogger().isRecordOK());

		return jo;
	}
}
