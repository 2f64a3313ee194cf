/*
 * Handles command se_del_st_task by passing the raw taskIds request parameter, unparsed, to
 * SAPSynManager.delTasks, which deletes the matching SAP sync tasks; the response body stays
 * empty.
 */
package com.fr.schedule.web;

import com.fr.schedule.entry.SAPSynManager;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 删除SAP同步任务
 * 
 *
 */

public class ScheduleDelSAPSynTaskAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String taskIdsString = req.getParameter("taskIds");
		SAPSynManager.delTasks(taskIdsString);
	}

	@Override
	public String getCMD() {
		return "se_del_st_task";
	}

}
