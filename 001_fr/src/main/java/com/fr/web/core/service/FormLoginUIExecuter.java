/*
 * Shows the login page: it takes the login board's parameter map, sets WEBTITLE on it, and renders
 * the built-in LoginUI.frm as an embedded weblet through FormletDealWith.
 */
package com.fr.web.core.service;

import com.fr.file.LoginboardManager;
import com.fr.web.factory.WebletFactory;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 执行LoginUI
 */
public class FormLoginUIExecuter implements LoginUIExecutor {

	
	public void exeLoginUI(HttpServletRequest req, HttpServletResponse res)
	throws Exception {
		Map parameterMap = LoginboardManager.getInstance().getLoginboardMap();
		parameterMap.put("WEBTITLE", "登录");
		FormletDealWith.dealWithFormlet(
				req,
				res,
				WebletFactory.createEmbeddedWeblet(
						"/com/fr/web/weblet/LoginUI.frm", parameterMap));
        
	}
	
}
