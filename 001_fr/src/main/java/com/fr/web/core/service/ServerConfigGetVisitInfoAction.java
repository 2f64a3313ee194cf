/*
 * Reports which kinds of visit logging are switched on, as six booleans read from the log
 * configuration and printed as JSON.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.general.LogConfig;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerConfigGetVisitInfoAction extends ActionNoSessionCMD{
	
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		JSONObject jo=new JSONObject();
		PrintWriter pr=WebUtils.createPrintWriter(res);
		LogConfig cfg = ConfigManager.getInstance().getLogConfig();
		// If there is no log configuration, a newly built LogConfig is read instead, so the reply
		// carries that object's flags rather than failing on null.
		if(cfg == null){
			cfg = new LogConfig();
		}
		// The keys write, view, form and page carry the four execution flags, and export and print
		// carry the export and print flags.
		jo.put("write", cfg.isRecordExe4write());    
		jo.put("view", cfg.isRecordExe4view());    
		jo.put("form", cfg.isRecordExe4form());    
		jo.put("page", cfg.isRecordExe4page());
		jo.put("export", cfg.isRecordExp());
		jo.put("print", cfg.isRecordPrt());
		
		pr.print(jo);
		pr.flush();
		pr.close();
	}
	
	
	public String getCMD() {
		return "sc_visit_info";
	}
}
