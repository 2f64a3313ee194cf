/*
 * Answers whether a path exists on the server: the file_path parameter goes to the current
 * environment's fileExists, and the boolean answer is printed as UTF-8 text.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计文件是否存在
 */
public class RemoteDesignFileExistsAction implements ActionCMD4RemoteDesign{
	

	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,
			UserEnv users, Object fileLock) throws Exception {
		
		String filePath = WebUtils.getHTTPRequestParameter(req, "file_path");
		boolean isExist = FRContext.getCurrentEnv().fileExists(filePath);
		
		// The writer is flushed and then closed, so nothing more can be written to this response
		// afterwards.
		PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
		writer.print(isExist);
		writer.flush();
		writer.close();
	}

	public String getCMD() {
		return "design_file_exists";
	}

}
