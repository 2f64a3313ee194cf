/*
 * Serves a file to the remote designer and picks how to read it from the design_prefix parameter.
 * The id parameter must map to a known user name, otherwise a RemoteDesignException is thrown. For
 * .cpt, .frm and .form paths, a user who is not the super manager and has no design privilege on
 * the path gets an empty response. Other resources skip the privilege check.
 */
package com.fr.fs.web.service.remotedesign;

import com.fr.base.FRContext;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.general.ComparatorUtils;
import com.fr.web.core.service.ActionCMD4RemoteDesign;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.core.service.RemoteDesignException;
import com.fr.web.core.service.RemoteDesignUtils;
import com.fr.web.utils.WebUtils;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 网络设计器远程服务器的资源管理
 * 打开文件，并对模板做设计权限控制
 */
public class FSRemoteDesignOpenFileAction implements ActionCMD4RemoteDesign {
	public FSRemoteDesignOpenFileAction () {
		
	}

	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,UserEnv users,Object fileLock )throws Exception{
		String userID = WebUtils.getHTTPRequestParameter(req, "id");// id用来和用户名做匹配
		String currentUser = users.getUserName(userID);
		if(currentUser == null){
			throw new RemoteDesignException("invalid user.");
		}
		
		String reportPath = WebUtils.getHTTPRequestParameter(req, "resource");
		if(isCptOrForm(reportPath)){
			
			long userId = UserControl.getInstance().getUser(currentUser);
			Set templateSets = UserControl.getInstance().getAllTemplatePrivileges(userId);
			if(userId != UserControl.getInstance().getSuperManagerID()){
				if(!FSPrivilegeTools.getInstance().hasDesignPrivilege(reportPath, templateSets)){ // 判断用户设计权限
					return;
				}
			}	
		}
		
		String prefix = WebUtils.getHTTPRequestParameter(req, "design_prefix");
		// Reportlets are read through the user environment and file lock, and resultlets write
		// nothing. Datasource and classes have their own readers. Any unmatched prefix, including
		// a missing one, falls back to read_resource.
		if(ComparatorUtils.equals("reportlets", prefix)){
			RemoteDesignUtils.read_template(req, res, userID, WebUtils.getHTTPRequestParameter(req, "resource"), users, fileLock);
		} else if(ComparatorUtils.equals("resultlets",prefix)){
			// resultlets 不返回任何内容
		} else if(ComparatorUtils.equals(prefix, "datasource")) {
			RemoteDesignUtils.readDataSource(req, res);
			FRContext.getLogger().info("get data source");
		}else if(ComparatorUtils.equals(prefix, "classes")){
			RemoteDesignUtils.readJavaSource(req, res);
		}else{
			RemoteDesignUtils.read_resource(req, res);
		}
	}
	
	/**
	 * 判断该目录下的文件的后缀是不是cpt、frm或form
	 * @param path
	 * @return 是返回true，否则返回false
	 */
	private boolean isCptOrForm(String path) {
		// The suffix test is null-safe and case-sensitive, so "a/b.frm" returns true while
		// "a/b.CPT" and "a/b.xml" return false.
		return path != null && (path.endsWith(".cpt") || path.endsWith(".frm") || path.endsWith(".form"));
	}

	public String getCMD() {
		return "design_open";
	}

}
