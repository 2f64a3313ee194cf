/*
 * Saves the login-page settings in one request. The home-page URL, title, login image, login URL
 * and background image are copied from request parameters into the shared FSConfig, which is then
 * persisted, and the reply is "success". The URL and title are always overwritten, while the three
 * image and URL fields change only when a real value is sent.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置界面标题/url/图片
 */
public class FSManagerSetFSAttrAction extends ActionNoSessionCMD{

	public FSManagerSetFSAttrAction() {
		super();
	}
	
	public String getCMD() {
		return "setFSAttr";
	}
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		
		long userid = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasFSTitlePrivilege(userid)) {
			throw new NoPrivilegeException();
		}
		
		String urlContent = WebUtils.getHTTPRequestParameter(req, "urlContent");
		// No blank check here: whatever urlContent holds is stored, so an empty value clears the
		// previous home-page URL.
		FSConfig.getInstance().setHomePageURL(urlContent);
		
		String selfDefinedTitleContent = WebUtils.getHTTPRequestParameter(req, "selfDefinedTitleContent");
		// A blank title is normalised to the empty string; for example, "   " becomes "".
		if(StringUtils.isBlank(selfDefinedTitleContent)) {
			selfDefinedTitleContent = "";
		}
		FSConfig.getInstance().setLoginTitle4FS(selfDefinedTitleContent);
		
		String loginImageID = WebUtils.getHTTPRequestParameter(req, "loginImageID");
		// The client can send the literal text "null" for an unset field, and that leaves the
		// stored image ID untouched, as a blank value does. The same rule guards loginUrl and
		// BGImageID below.
		if(!"null".equalsIgnoreCase(loginImageID) && StringUtils.isNotBlank(loginImageID)) {
			FSConfig.getInstance().setLoginImageID4FS(loginImageID);
		}
		
		String loginUrl = WebUtils.getHTTPRequestParameter(req, "loginUrl");
		if(!"null".equalsIgnoreCase(loginUrl) && StringUtils.isNotBlank(loginUrl)) {
			FSConfig.getInstance().setLoginUrl4FS(loginUrl);
		}
		String BGImageID = WebUtils.getHTTPRequestParameter(req, "BGImageID");
		if(!"null".equalsIgnoreCase(BGImageID) && StringUtils.isNotBlank(BGImageID)) {
			FSConfig.getInstance().setBgImageID4FS(BGImageID);
		}
		
		// Persisting happens once, after all the setters, so every change from this request is
		// saved together.
		FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
		
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.write("success");
		writer.flush();
		writer.close();
	}
}
