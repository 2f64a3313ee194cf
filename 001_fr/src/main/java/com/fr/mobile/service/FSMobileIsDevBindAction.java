/*
 * Reports whether device binding is enabled in FSConfig, writing the answer as plain text.
 */
package com.fr.mobile.service;

import com.fr.fs.FSConfig;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 是否设置了绑定设备功能
 */
public class FSMobileIsDevBindAction extends ActionNoSessionCMD {
	
	public String getCMD() {
		return "iddevbind";
	}
	
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		boolean isDevBind = FSConfig.getInstance().isMobiledevbind();
		PrintWriter writer = WebUtils.createPrintWriter(res);
		// Adding an empty string turns the boolean into the text true or false, which is the whole
		// response body.
		writer.write(isDevBind + "");
		writer.flush();
		writer.close();
	}

}
