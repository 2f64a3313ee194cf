/*
 * Returns the mail server host, user, password and sender address as JSON, together with the
 * platform version stamp. If the stamp is still -1, it is set here to the current epoch
 * milliseconds. The stamp is the ServerConfigService.PLATFORM_VERSIONID field that the other
 * server configuration actions also read and set.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerConfigGetMailInfoAction extends ActionNoSessionCMD{

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		JSONObject jo=new JSONObject();
		PrintWriter pr=WebUtils.createPrintWriter(res);

		if (ServerConfigService.PLATFORM_VERSIONID == -1) {
            ServerConfigService.PLATFORM_VERSIONID = (new java.util.Date()).getTime();
        }
		jo.put("fr_platform_version", ServerConfigService.PLATFORM_VERSIONID);
		String mailHost = ConfigManager.getInstance().getEmailManager().getMailHost();
        String user = ConfigManager.getInstance().getEmailManager().getUser();
        String password = ConfigManager.getInstance().getEmailManager().getPassword();
        String fromEmailAddress =  ConfigManager.getInstance().getEmailManager().getFromEmailAddress();
		
        // These are the same keys that the configuration info action uses for the mail values:
        // serverName, userName, passWord and fromAddress.
        jo.put("serverName", mailHost);
        jo.put("userName", user);
        jo.put("passWord", password);
        jo.put("fromAddress", fromEmailAddress);
        
       
		pr.print(jo);
		pr.flush();
		pr.close();
	}
	
	
	public String getCMD() {
		return "sc_mail_info";
	}
}
