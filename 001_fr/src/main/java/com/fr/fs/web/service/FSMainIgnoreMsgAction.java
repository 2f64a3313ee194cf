/*
 * Deletes every toast message of the current user and replies with JSON. The reply is an empty
 * object on success, or one holding "error" with the exception message.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.ToastManager;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMainIgnoreMsgAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		long userid = ServiceUtils.getCurrentUserID(req);
		PrintWriter pw = WebUtils.createPrintWriter(res);
		JSONObject jo = new JSONObject();
		try{
			ToastManager.deleteAll(userid);
		} catch (Exception e) {
			jo.put("error", e.getMessage());
		}
		jo.write(pw);
		pw.flush();
		pw.close();
	}
	
	public String getCMD() {
		return "ignore_msg";
	}

}
