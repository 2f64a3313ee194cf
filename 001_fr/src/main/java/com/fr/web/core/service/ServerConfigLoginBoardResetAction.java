/*
 * Resets the login board through its manager, writes the manager back as a resource of the current
 * environment, and replies with the text success.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.file.LoginboardManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerConfigLoginBoardResetAction extends ActionNoSessionCMD{
	
	
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
        PrintWriter pr=WebUtils.createPrintWriter(res);
        String rv = "success";
        
        
        // The reset has to come before the write so that the resource written holds the reset
        // state.
        LoginboardManager.getInstance().resetLoginboard();
        FRContext.getCurrentEnv().writeResource(LoginboardManager.getInstance());
        
        // The reply is success only when both calls return, because an exception from either one
        // propagates instead.
        pr.write(rv);
		pr.flush();
		pr.close();
	}
	
	
	public String getCMD() {
		return "sc_loginboard_reset";
	}
}
