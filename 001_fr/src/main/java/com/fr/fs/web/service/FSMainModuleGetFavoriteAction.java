/*
 * Prints the current user's favourite nodes, as returned by UserControl, with no request
 * parameters.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.UserControl;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMainModuleGetFavoriteAction extends ActionNoSessionCMD {
	public String getCMD() {
		return "module_getfavorite";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		long user = ServiceUtils.getCurrentUserID(req);
		writer.print(UserControl.getInstance().getFavoriteNodesInfo(user));
		writer.flush();
		writer.close();
	}

}
