/*
 * Updates which user operations get logged, from request parameters under the "fg_config" command,
 * then saves the configuration manager and answers "success" or "fail". The "visititems" list
 * first clears and then re-enables single categories. After that, each of the "exe", "exp", "prt"
 * and "err" switches that is not blank overrides those settings.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.LogConfig;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogConfigAction extends ActionNoSessionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		try {
			String exe = WebUtils.getHTTPRequestParameter(req, "exe");
			String visititems= WebUtils.getHTTPRequestParameter(req, "visititems");
			String delimiter = WebUtils.getHTTPRequestParameter(req, "delimiter");
			String[] visitArray = new String[0];
			if (visititems != null) {
				// split treats the delimiter as a regular expression; a null delimiter with items
				// present throws, which is caught and answered with "fail".
				visitArray = visititems.split(delimiter);
			}
			String exp = WebUtils.getHTTPRequestParameter(req, "exp");
			String prt = WebUtils.getHTTPRequestParameter(req, "prt");
			String err = WebUtils.getHTTPRequestParameter(req, "err");
			
			LogConfig cfg = ConfigManager.getInstance().getLogConfig();
	        if (cfg == null) {
	           cfg = new LogConfig();
	           ConfigManager.getInstance().setLogConfig(cfg);
	        }
	        
	        // All six visit flags are cleared first, so only the listed items end up on; unknown
	        // items are ignored.
	        cfg.setRecordExp(false);
	        cfg.setRecordPrt(false);
	        cfg.setRecordExe4form(false);
			cfg.setRecordExe4page(false);
			cfg.setRecordExe4view(false);
			cfg.setRecordExe4write(false);
	        
			for (int i = 0; i < visitArray.length; i++) {
				if (visitArray[i].equals("export")) {
					cfg.setRecordExp(true);
				} else if (visitArray[i].equals("print")) {
					cfg.setRecordPrt(true);
				} else if (visitArray[i].equals("page")) {
					cfg.setRecordExe4page(true);
				} else if (visitArray[i].equals("view")) {
					cfg.setRecordExe4view(true);
				} else if (visitArray[i].equals("form")) {
					cfg.setRecordExe4form(true);
				} else if (visitArray[i].equals("write")) {
					cfg.setRecordExe4write(true);
				}
			}
			// 统一设置各类用户操作日志的记录开关
			if (!StringUtils.isBlank(exe)) {
				boolean o = new Boolean(exe).booleanValue();
				cfg.setRecordExe4page(o);
				cfg.setRecordExe4write(o);
				cfg.setRecordExe4view(o);				
				cfg.setRecordExe4form(o);
				cfg.setRecordExe4edit(o);
			}
			if (!StringUtils.isBlank(exp)) {
				boolean o = new Boolean(exp).booleanValue();
				cfg.setRecordExp(o);
			}
			if (!StringUtils.isBlank(prt)) {
				boolean o = new Boolean(prt).booleanValue();
				cfg.setRecordPrt(o);
			}
			if (!StringUtils.isBlank(err)) {
				boolean o = new Boolean(err).booleanValue();
				cfg.setRecordErr(o);
			}

			// Saved only after all changes; an exception before this point answers "fail", even
			// though the in-memory config may already be changed.
			FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
			writer.write("success");
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			writer.write("fail");
		}
		writer.flush();
		writer.close();
	}
	
	public String getCMD(){
		return "fg_config";
	}
	

}
