/*
 * Routes the "fr_server" requests, which need no session ID, to a fixed set of server-settings
 * commands, and keeps a version stamp for the platform settings that the whole process shares.
 * process passes every request, together with the shared action array, to WebActionsDispatcher,
 * which receives each action in the array. PLATFORM_VERSIONID is a public static field that
 * renewVersion checks and replaces under the class lock. It starts at -1. After each successful
 * renewal it holds the current time in milliseconds, so a client must send back the value it last
 * read.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 平台中服务器设置相关的动作类
 */
public class ServerConfigService extends NoSessionIDService {
	
	/**
	 * Any code can assign this field directly, which bypasses the class lock; only renewVersion
	 * compares and sets it in one step.
	 */
	public static long PLATFORM_VERSIONID = -1;

	/**
	 * True when the client's version is the current one; the version is then renewed under the same
	 * lock, so of two writes of one version only the first passes.
	 */
	public static synchronized boolean renewVersion(long clientVersion) {
		if (PLATFORM_VERSIONID != clientVersion) {
			return false;
		}
		// The new stamp is the wall-clock time in milliseconds. A client holding the old value
		// gets false from then on and must read the field again.
		PLATFORM_VERSIONID = new java.util.Date().getTime();
		return true;
	}

	public String actionOP() {
		return "fr_server";
	}
	
	/**
	 * The array is built once, when the class loads, so one instance of each action serves every
	 * request this service handles.
	 */
	private static ActionNoSessionCMD[] actions = {
        new ServerConfigGetInfoAction(),
        new ServerConfigGetLogInfoAction(),
        new ServerConfigGetMemoryInfoAction(),
        new ServerConfigGetRegisterInfoAction(),
        new ServerConfigSetBasicAttrAction(),
        new ServerConfigSetPrintAttrAction(),
        new ServerConfigSetEmailAttrAction(),
        new ServerConfigSetCacheAttrAction(),
        new ServerConfigSetLogAttrAction(),
        new ServerConfigGetEmailColsAction(),
		new ServerConfigGetActivePrinterAction(),
        new ServerConfigTestMailAction(),
        new ServerConfigEmailAttrSetAction(),
        new ServerConfigGetMailInfoAction(),
        new ServerConfigGetCacheInfoAction(),
		new ServerConfigCacheAttrSetAction(),
        new ServerConfigAttrSetAction(),
        new ServerConfigGetConpoolInfoAction(),
        new ServerConfigLoginBoardSettingAction(),
    	new ServerConfigLoginBoardViewAction(),
    	new ServerConfigLoginBoardResetAction(),
    	new ServerConfigFunctionListHtmlAction(),
    	new ServerConfigVisitStateHtmlAction(),
    	new ServerConfigReportOPDetailHtmlAction(),
    	new ServerConfigReportOPStateIsTicsHtmlAction(),
    	new ServerConfigReportOPTimeMapAction(),
    	new ServerConfigErrorLogDetailAction(),
        new ServerConfigGetVisitInfoAction(),
        new SercerConfigSaveEmailContactsAction()
    };

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
		// The op argument is not used here, and the dispatcher receives the whole action list for
		// every request.
		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
	}

}
