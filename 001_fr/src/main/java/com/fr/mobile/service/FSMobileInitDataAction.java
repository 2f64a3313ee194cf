/*
 * Writes one JSON object, read from FMobileConfig, with the phone and pad launch image IDs, the QR
 * code image ID and the QR code server name and URL. The request itself is not read.
 */
package com.fr.mobile.service;

import com.fr.json.JSONObject;
import com.fr.mobile.FMobileConfig;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 初始化数据
 */
public class FSMobileInitDataAction extends ActionNoSessionCMD {
	public String getCMD() {
		return "initdata";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		JSONObject result = new JSONObject();
		FMobileConfig fmconfig = FMobileConfig.getInstance();
		result.put("phoneid", fmconfig.getPhoneLaunchImageID());
		result.put("padid", fmconfig.getPadLaunchImageID());
		result.put("qrcodeid", fmconfig.getQrcodeImageID4FS());
		result.put("qrservername", fmconfig.getQrcodeServerName());
		result.put("qrserverurl", fmconfig.getQrcodeServerUrl());
		
		// The object is printed as text, then the writer is flushed and closed.
		writer.print(result);
		writer.flush();
		writer.close();
	}

}
