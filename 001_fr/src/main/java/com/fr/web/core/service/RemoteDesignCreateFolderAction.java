/*
 * Handles the remote design command that creates a folder: it reads the folder_path parameter,
 * asks the current environment to create that folder, and writes the boolean result back as UTF-8
 * text.
 */
package com.fr.web.core.service;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计创建文件夹
 * params:folder_path
 */
public class RemoteDesignCreateFolderAction implements ActionCMD4RemoteDesign {

	@Override
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv users, Object fileLock) throws Exception {
		
		String folderPath = WebUtils.getHTTPRequestParameter(req, "folder_path");
		
		Env currentEnv = FRContext.getCurrentEnv();
		boolean created = currentEnv.createFolder(folderPath);
		
		PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
		// PrintWriter.print(boolean) sends the literal text true or false, and that text is the
		// whole response body.
		writer.print(created);
		writer.flush();
		writer.close();
		
	}
	
	@Override
	public String getCMD() {
		return "design_create_folder";
	}
}
