/*
 * Answers whether the requesting designer user may design under a template path, and writes the
 * literal true or false as the response body. The path is normalised to forward slashes and cut at
 * its first slash before the privilege check. A user whose id equals the super custom role id is
 * allowed without that check.
 */
package com.fr.fs.web.service.remotedesign;

import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.web.core.service.ActionCMD4RemoteDesign;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.core.service.RemoteDesignException;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 判断用户访问文件目录的权限
 */
public class FSRemoteDesignFileFolderAllowAction implements ActionCMD4RemoteDesign {
	public FSRemoteDesignFileFolderAllowAction () {
		
	}

	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,UserEnv users,Object fileLock )throws Exception{
		String templatePath = WebUtils.getHTTPRequestParameter(req, "report_path");
		// Backslashes become forward slashes so that indexOf("/") below finds the first separator
		// whichever style the client sent.
		templatePath = templatePath.replace('\\', "/".charAt(0));
        String currentUID = WebUtils.getHTTPRequestParameter(req, "current_uid");
        String currentUser = users.getUserName(currentUID);
		if(currentUser == null){
			throw new RemoteDesignException("invalid user.");
		}
		boolean allowPath = false;
		long userId = UserControl.getInstance().getUser(currentUser);
		int firstIdx = templatePath.indexOf("/");
		// The leading segment is dropped but its slash is kept, for example
		// "reportlets/sales/a.cpt" becomes "/sales/a.cpt".
		String filePath = templatePath.substring(firstIdx);
		Set templatePrivileges = UserControl.getInstance().getAllTemplatePrivileges(userId);
		if (userId == CustomRoleControl.getInstance().getSuperCustomRoleID() 
				|| FSPrivilegeTools.getInstance().hasDesignPrivilege(filePath, templatePrivileges) ) {
			allowPath = true;
		}
		
		PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
		writer.print(allowPath);
		writer.flush();
		writer.close();
	}

	public String getCMD() {
		return "design_filefolder_allow";
	}
}
