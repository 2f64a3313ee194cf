/*
 * Groups the eleven log page actions under the op fr_log and hands each request, together with the
 * whole action list, to WebActionsDispatcher without requiring a session ID.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogService extends NoSessionIDService {
	@Override
	public String actionOP() {
		return "fr_log";
	}
	
	/**
	 * Created once per class and shared by every request, so any action listed here should keep no
	 * per-request state.
	 */
	private static ActionNoSessionCMD[] actions = { 
		new LogInitManagerPaneAction(), 
		new LogExeAction(), 
		new LogExeParamAction(), 
		new LogExpAction(), 
		new LogExpParamAction(), 
		new LogPrtAction(), 
		new LogPrtParamAction(), 
		new LogErrAction(), 
		new LogErrInfoAction(), 
		new LogConfigAction(), 
		new LogGetConfigAction(), 
	};

	/**
	 * The op argument is not consulted; the full array goes to the dispatcher.
	 */
	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
	}
}
