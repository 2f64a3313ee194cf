/*
 * Lists the server files under a requested directory for the designer's resource window and writes
 * them to the response as DAV XML. The whole request runs while holding the shared file lock, so a
 * listing cannot interleave with saves that take the same lock. Users other than the super manager
 * see only the nodes that pass the template privilege filter. Every returned node is tagged with
 * its current lock owner and the requesting user id.
 */
package com.fr.fs.web.service.remotedesign;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.dav.DavXMLUtils;
import com.fr.file.filetree.FileNode;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.service.ActionCMD4RemoteDesign;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @function  设计器中资源管理窗口，列出服务器上的文件
 */
public class FSRemoteDesignListFileAction implements ActionCMD4RemoteDesign {
	
	/**
	 * 获取服务器对应目录下的文件
	 */
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,UserEnv users,Object fileLock)throws Exception{
		synchronized (fileLock) {
			String filePath =  WebUtils.getHTTPRequestParameter(req, "file_path");
			String currentUID = WebUtils.getHTTPRequestParameter(req, "currentUserId");
			String currentUserName = users.getUserName(currentUID);
			String isWebReport = WebUtils.getHTTPRequestParameter(req, "isWebReport");
			// A missing path or an unresolved user name ends the request with an empty response
			// body and no error.
			if (filePath == null || StringUtils.isBlank(currentUserName)) {
				return;
			}
			
			Env currentEnv = FRContext.getCurrentEnv();
			long userId = UserControl.getInstance().getUser(currentUserName);
			FileNode[] ret = null;
			// An isWebReport value of exactly "true" lists through the report path variant. Any
			// other value, including an absent one, uses the plain file listing.
			if(ComparatorUtils.equals(isWebReport, "true")){
				ret = currentEnv.listReportPathFile(filePath);
			}else{
				ret = currentEnv.listFile(filePath);
			}
			FileNode[] retFiles = null;
			if(userId != UserControl.getInstance().getSuperManagerID()){
				// 非超级管理员只保留有权限的文件
				Set templateSets = UserControl.getInstance().getAllTemplatePrivileges(userId);
				ArrayList filesList = new ArrayList();
				// filterFile adds the permitted nodes to filesList. They are then copied into a
				// typed array for the XML writer.
				FSPrivilegeTools.getInstance().filterFile(ret, templateSets, filesList, 3);
				retFiles = new FileNode[filesList.size()];
				for (int i = 0; i < filesList.size(); i++) {
					retFiles[i] = (FileNode)filesList.get(i);
				}
			} else {
				retFiles = ret;
			}
			for(int i = 0; i < retFiles.length; i++){
				retFiles[i].setLock(users.getLockOwnerID(retFiles[i].getEnvPath()));
				retFiles[i].setUserID(currentUID);
			}
			OutputStream out = res.getOutputStream();
			
			DavXMLUtils.writeXMLFileNodes(retFiles, out);
			out.flush();
			out.close();
		}
	}
	public String getCMD() {
		return "design_list_file";
	}
}
