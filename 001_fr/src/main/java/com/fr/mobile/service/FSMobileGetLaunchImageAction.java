/*
 * Sends the stored launch image for phones or pads as raw bytes, with the image's attachment ID in
 * the attachId header.
 */
package com.fr.mobile.service;

import com.fr.cache.AttachmentSource;
import com.fr.general.ComparatorUtils;
import com.fr.mobile.FMobileConfig;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取启动图片
 */
public class FSMobileGetLaunchImageAction extends ActionNoSessionCMD {
	public String getCMD() {
		return "getlaunchimage";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		// A missing isPhone value, or any value other than true, selects the pad image.
		boolean isPhone = Boolean.parseBoolean(WebUtils.getHTTPRequestParameter(req, "isPhone"));
		String downloadedAttachID = WebUtils.getHTTPRequestParameter(req, "downloadedAttachID");
		FMobileConfig fmconfig = FMobileConfig.getInstance();
		String attachId;
		if(isPhone) {
			attachId = fmconfig.getPhoneLaunchImageID();
		} else {
			attachId = fmconfig.getPadLaunchImageID();
		}
		// When the client already holds this attachment ID, the request ends with no header and no
		// body, so the client keeps its existing copy.
		if(ComparatorUtils.equals(attachId, downloadedAttachID)){
			return;
		}
		if(attachId != null) {
			res.setHeader("attachId", attachId);
			byte[] attachByte = 
					AttachmentSource.getAttachment(attachId).getBytes();
			OutputStream out = res.getOutputStream();
			out.write(attachByte);
			out.flush();
			out.close(); 
		} else {
			// With no image configured, the literal header value null is sent and no body is
			// written.
			res.setHeader("attachId", "null");
		}
	}

}
