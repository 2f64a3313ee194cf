/*
 * Handles "sc_test_mail". It builds a separate EmailManager from the host, credentials and sender
 * in the request, without touching the saved configuration, and sends a test message to the given
 * address. It then replies with JSON that reports success, or failure with the exception's class
 * name and message.
 */
package com.fr.web.core.service;

import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerConfigTestMailAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter printWriter = WebUtils.createPrintWriter(res);

        JSONObject json = new JSONObject();
		// Status starts as success and is overwritten only inside the catch block.
		json.put("status", "success");
        try {
			// A fresh manager lets settings be tried out before they are saved.
			EmailManager emailManager = new EmailManager();
			emailManager.setMailHost(WebUtils.getHTTPRequestParameter(req, "serverName"));
			emailManager.setUser(WebUtils.getHTTPRequestParameter(req, "userName"));
			emailManager.setPassword(WebUtils.getHTTPRequestParameter(req, "passWord"));
			emailManager.setFromEmailAddress(WebUtils.getHTTPRequestParameter(req, "fromAddress"));
			emailManager.sendTestMail(WebUtils.getHTTPRequestParameter(req, "toAddress"));
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			json.put("status", "failure");
        	json.put("classname", e.getClass().getName());
            json.put("message", e.getMessage());
        }
        
		printWriter.write(json.toString());
		printWriter.flush();
        printWriter.close();
	}

	@Override
	public String getCMD() {
		return "sc_test_mail";
	}
	
}
