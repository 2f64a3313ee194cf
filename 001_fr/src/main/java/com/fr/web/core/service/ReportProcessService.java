/*
 * Routes each "report_process" request to the set of report process commands, but only when the
 * licence supports the multi-data report feature. The static initializer decides that support
 * once, when the class loads. process then either throws RegistEditionException or passes the
 * request and the action table to WebActionsDispatcher.
 */
package com.fr.web.core.service;

import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import java.util.Timer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportProcessService extends NoSessionIDService {
	
	public static Timer REPORT_PROCESS_TIMER = null;
	
	//lic: 报表填报
	private static boolean supportReportProcess = true;
	static {
		// The flag starts true and is narrowed once. It stays true only when the licence check on
		// StableUtils.getBytes() passes and MULTI_DATA_REPORT is supported, and no code here
		// changes it afterwards.
		if (supportReportProcess) {
			supportReportProcess = VT4FR.isLicAvailable(StableUtils.getBytes())
					&& VT4FR.MULTI_DATA_REPORT.support();
		}
	}

	
	/**
	 * One instance of each command is created when the class loads and is shared by every request
	 * and thread. Actions must therefore keep per-request data in local variables, not in fields.
	 */
	private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[] {
		new ReportProcessAddProcessAction(),
		new ReportProcessAddTaskAction(),
		new ReportProcessGetAllReportAction(),
		new ReportProcessGenReportParasAction(),
		new ReportProcessAddNoteAction(),
		new ReportProcessGetAllProcessAction(),
		new ReportProcessGetAllTaskAction(),
		new ReportProcessGetAllTaskImplAction(),
		new ReportProcessGetProcessAction(),
		new ReportProcessGetTaskAction(),
		new ReportProcessGetTaskImplAction(),
		new ReportProcessTaskBackAction(),
		new ReportProcessTaskCloseAction(),
		new ReportProcessTaskPassAction(),
		new ReportProcessTaskReportAction(),
		new ReportProcessTaskStashAction(),
		new ReportProcessUpdateProcessAction(),
		new ReportProcessUpdateTaskAction(),
		new ReportProcessRemoveProcessAction(),
		new ReportProcessRemoveTaskAction(),
		new ReportProcessSendOfflineAction(),  
		new ReportProcessGetOperatorAction(),
		new ReportProcessGetUserListAction(),
		new ReportProcessGetFSUsersAction(),
		new ReportProcessGetFSRolesAction(),
		new ReportProcessRemoveLogAction(),  
		new ReportProcessGetLogListAction(),
		new ReportProcessGetNoteAction(),    
		new ReportProcessGetBackTargetAction(),
		new ReportProcessGetFSDepartAction(),
		new ReportProcessGetProcessItemsAction(),
		new ReportProcessMoveCheckAction(),
		};  
	@Override
	public void process(HttpServletRequest req, HttpServletResponse res,
			String op) throws Exception {
		if (!supportReportProcess) {
			throw new RegistEditionException(VT4FR.MULTI_DATA_REPORT);
		}
		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
	}

	public String actionOP() {
		
		return "report_process";
	}

}
