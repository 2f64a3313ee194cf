/*
 * Handles "design_create_file" by asking the current environment to create the path given in
 * file_path, then writes the boolean result as UTF-8 text. The users table and fileLock passed in
 * are not used.
 */
package com.fr.web.core.service;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignCreateFileAction implements ActionCMD4RemoteDesign {
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv users, Object fileLock)
    	throws Exception {
		String filePath = WebUtils.getHTTPRequestParameter(req, "file_path");
		Env currentEnv = FRContext.getCurrentEnv();
		boolean b = currentEnv.createFile(filePath);
		
    	// The response body is the text "true" or "false" from createFile.
    	PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
    	writer.print(b);
    	writer.flush();
    	writer.close();
    }
	
	public String getCMD() {
		return "design_create_file";
	}    
}
