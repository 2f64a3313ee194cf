/*
 * Prints the show info of the manager module tree for the current user.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.FSConstants;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMainModuleGetModulesAction extends ActionNoSessionCMD {
	public String getCMD() {
		return "module_getmodules";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		long user = ServiceUtils.getCurrentUserID(req);
		// The root node is fixed to FSMANAGER, and ModuleControl applies the user's visibility.
		writer.print(ModuleControl.getInstance().getModuleNodeShowInfo(FSConstants.MODULEID.FSMANAGER, user));
		writer.flush();
		writer.close();
	}

}
