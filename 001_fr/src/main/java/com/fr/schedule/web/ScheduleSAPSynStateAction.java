/*
 * Handles command se_state_st_job by parsing the taskId parameter as a long, asking SAPSynManager
 * for that SAP sync job's state, and writing the integer state as plain text.
 */
package com.fr.schedule.web;

import com.fr.schedule.entry.SAPSynManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取SAP同步任务的状态
 * 
 *
 */

public class ScheduleSAPSynStateAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter printWriter = WebUtils.createPrintWriter(res);
		String taskIdString = req.getParameter("taskId");
		// A missing or non-numeric taskId throws NumberFormatException after the writer is
		// created, so no state is printed.
		long taskId = Long.parseLong(taskIdString);
		int state = SAPSynManager.stateJob(taskId);
		printWriter.print(state);
		printWriter.flush();
		printWriter.close();
	}

	@Override
	public String getCMD() {
		return "se_state_st_job";
	}
	
}
