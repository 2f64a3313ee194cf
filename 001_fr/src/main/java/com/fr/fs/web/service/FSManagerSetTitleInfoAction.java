/*
 * Saves the console's title settings from one form post. The login-page mode, image or URL, title,
 * home-page URL, navigation bar and its images, style and background image are written into the
 * shared FSConfig, which is then persisted once. Unlike FSManagerSetFSAttrAction, it writes no
 * response body.
 */
package com.fr.fs.web.service;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置控制台标题相关信息
 */
public class FSManagerSetTitleInfoAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "fs_set_titleinfo";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		
		long userid = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasFSTitlePrivilege(userid)) {
			throw new NoPrivilegeException();
		}

		// Boolean.valueOf reads only a case-insensitive "true" as true, so a missing or any other
		// value selects URL mode.
		boolean isLoginImg = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isLoginImg"));
		FSConfig.getInstance().setLoginPageImg(isLoginImg);

		if (isLoginImg) {
			String loginImgId = WebUtils.getHTTPRequestParameter(req, "loginImgId");
			if (StringUtils.isNotBlank(loginImgId)) {
				FSConfig.getInstance().setLoginImageID4FS(loginImgId);
			}
			
			// Image mode clears the login URL so that image mode and URL mode are not both set.
			// URL mode stores loginUrl as sent, even when it is blank.
			FSConfig.getInstance().setLoginUrl4FS("");
		} else {
			String loginUrl = WebUtils.getHTTPRequestParameter(req, "loginUrl");
			FSConfig.getInstance().setLoginUrl4FS(loginUrl);
		}
		// The title and home-page URL are stored without any blank check, unlike style and
		// background image below.
		FSConfig.getInstance().setLoginTitle4FS(WebUtils.getHTTPRequestParameter(req, "loginTitle"));
		FSConfig.getInstance().setHomePageURL(WebUtils.getHTTPRequestParameter(req, "homepageURL"));
		
		//设置导航条
		FSConfig.getInstance().setNavigation(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "hasNavigation")));
		String navigationImagesArrayStr = WebUtils.getHTTPRequestParameter(req, "navigationImages4FS");
		JSONArray navigationImages4FS;
		try {
			// If the text fails to decode or the cast to JSONArray fails, an empty array is stored
			// instead. The stored image list is then reset rather than the whole save failing.
			navigationImages4FS = (JSONArray)BaseUtils.jsonDecode(navigationImagesArrayStr);
		} catch (Exception e) {
			navigationImages4FS = new JSONArray();
		}
		FSConfig.getInstance().setNavigationImages4FS(navigationImages4FS);
		
		//设置模版
		String style = WebUtils.getHTTPRequestParameter(req, "style");
		// Style and background image keep their previous values when their parameter is blank.
		if(StringUtils.isNotBlank(style)) {
			FSConfig.getInstance().setStyle(style);
		}
		
		String backgroundImgId = WebUtils.getHTTPRequestParameter(req, "backgroundImg");
		if (StringUtils.isNotBlank(backgroundImgId)) {
			FSConfig.getInstance().setBgImageID4FS(backgroundImgId);
		}
		
			
		FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
	}
}
