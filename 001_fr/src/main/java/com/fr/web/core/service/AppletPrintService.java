/*
 * Registers the applet print service under op "fr_applet". Every request, with its sessionID, goes
 * to WebActionsDispatcher, which chooses one of the six ActionCMD objects in the fixed array to
 * handle it.
 */
package com.fr.web.core.service;

import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Applet打印：打印小程序通过op=fr_applet取打印设置和打印页，并回报打印是否完成
 */
public class AppletPrintService implements Service {

	/**
	 * Static, so these six action objects are built once and shared by all requests; adding a
	 * print command means adding it here.
	 */
	private static ActionCMD[] actions = new ActionCMD[]{
			new AppletPrintAction(),
			new AppletPrintIndexPageAction(),
			new AppletPrintOverSetAction(),
			new AppletIsPrintOver(),
			new AppletPrintIsSingleSheetAction(),
			new AppletPrintGetSettingAction()
	};

	public String actionOP() {
		return "fr_applet";
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
		WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
	}
}
