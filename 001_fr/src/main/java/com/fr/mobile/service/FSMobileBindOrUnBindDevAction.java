/*
 * Turns device binding on or off in the server configuration and persists the setting. Callers
 * without the required rights get NoPrivilegeException.
 */
package com.fr.mobile.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 开启或关闭绑定设备功能
 */
public class FSMobileBindOrUnBindDevAction extends ActionNoSessionCMD {
	
	public String getCMD() {
		return "bindorunbind";
	}
	
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
		long userid = ServiceUtils.getCurrentUserID(req);
		// Because && binds tighter than ||, the check passes for an authenticated root user. It
		// also passes whenever the current user ID has mobile manager privilege, whether or not
		// authentication succeeded.
		if(authentication != null && authentication.isRoot()
				|| ModuleControl.getInstance().hasMobileManagerPrivilege(userid)) {
			String bind = WebUtils.getHTTPRequestParameter(req, "bind");
			// Only the exact string true enables binding; any other value, including a missing
			// parameter, disables it. Enabling also returns the stored device map as JSON text,
			// while disabling writes no body.
			if(ComparatorUtils.equals(bind, "true")) { //开启绑定
				FSConfig.getInstance().setMobiledevbind(true);
				FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
				PrintWriter writer = WebUtils.createPrintWriter(res);
				writer.print(FSConfig.getInstance().getMobileDevInfo().toString());
				writer.flush();
				writer.close();
			} else { //关闭绑定
				FSConfig.getInstance().setMobiledevbind(false);
				FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
			}
		} else {
			throw new NoPrivilegeException();
		}
	}

}
