/*
 * Handles command se_deltask by passing the raw taskIds request parameter, unparsed, to
 * EntryManager.delTasks, which deletes the matching scheduled tasks; the response body stays
 * empty.
 */
package com.fr.schedule.web;

import com.fr.schedule.entry.EntryManager;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 删除定时调度任务
 * */

public class ScheduleDelTaskAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String taskIdsString = req.getParameter("taskIds");		
		EntryManager.delTasks(taskIdsString);
	}

	@Override
	public String getCMD() {
		return "se_deltask";
	}

}
