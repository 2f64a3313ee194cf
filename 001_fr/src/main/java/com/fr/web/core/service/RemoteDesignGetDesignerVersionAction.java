/*
 * Replies to a version query by writing a fixed string to the response and closing it, without
 * reading any request data.
 */
package com.fr.web.core.service;

import com.fr.web.core.service.RemoteDesignAction.UserEnv;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计获取设计器版本号
 */
public class RemoteDesignGetDesignerVersionAction implements ActionCMD4RemoteDesign{


	public String getCMD() {
		return "design_get_designer_version";
	}

	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,
			UserEnv users, Object fileLock) throws Exception {
		OutputStream out = res.getOutputStream();
		// getBytes() with no charset argument encodes with the platform default charset.
		out.write("HBA".getBytes());
		out.flush();
		out.close();
		
	}

}
