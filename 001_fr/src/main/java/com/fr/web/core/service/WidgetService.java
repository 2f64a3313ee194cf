/*
 * Routes "widget" op requests to one of two widget actions by the cmd parameter, defaulting to
 * "getdata" when cmd is missing or empty.
 */
package com.fr.web.core.service;

import com.fr.stable.StringUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WidgetService extends NoOPService {

	public String actionOP() {

		return "widget";
	}
	
	/**
	 * One shared table for all requests; the dispatcher matches cmd against these actions'
	 * commands.
	 */
	private static ActionCMD[] actions = new ActionCMD[]{
		new WidgetGetJsonDataAction(),
		new WidgetGetViewValueAction()
	};

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		String cmd = req.getParameter("cmd");
		// A request without cmd therefore behaves exactly like cmd=getdata.
		if (StringUtils.isEmpty(cmd)) {
			cmd = "getdata";
		}
		WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions, cmd);
	}


}
