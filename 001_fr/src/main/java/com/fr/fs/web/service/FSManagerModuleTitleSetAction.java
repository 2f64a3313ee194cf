/*
 * Renders the console's title-settings HTML page for callers holding the title privilege, which is
 * the same privilege the title-saving actions check.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 控制台标题页
 */
public class FSManagerModuleTitleSetAction extends ActionNoSessionCMD {
	public String getCMD() {
		return "module_title";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userid = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasFSTitlePrivilege(userid)) {
			throw new NoPrivilegeException();
		}

		// The page is a fixed template, and no request data reaches it.
		WebUtils.dealWithTemplate("/com/fr/fs/web/fs_title.html", res);
	}
}
