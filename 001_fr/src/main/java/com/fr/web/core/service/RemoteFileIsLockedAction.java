/*
 * Handles "design_file_locked". It writes true when the file in "file_path" has a lock owner other
 * than the caller's "id", and false when the file is unlocked or owned by the caller.
 */
package com.fr.web.core.service;

import com.fr.general.ComparatorUtils;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteFileIsLockedAction implements ActionCMD4RemoteDesign {

	public RemoteFileIsLockedAction() {
	}

	@Override
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,
								com.fr.web.core.service.RemoteDesignAction.UserEnv users, Object fileLock) throws Exception {
		String filePath = WebUtils.getHTTPRequestParameter(req, "file_path");
		String userID = WebUtils.getHTTPRequestParameter(req, "id");
		// The path is looked up exactly as sent, so it must match the env path under which the
		// lock was recorded, such as the form with the "reportlets/" prefix.
		String fileUserID = users.getLockOwnerID(filePath);
		boolean isLocked = false;
		if (fileUserID != null && !ComparatorUtils.equals(fileUserID, userID)) {
			isLocked = true;
		}
		PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
		writer.print(isLocked);
		writer.flush();
		writer.close();
	}

	public String getCMD() {
		return "design_file_locked";
	}
}
