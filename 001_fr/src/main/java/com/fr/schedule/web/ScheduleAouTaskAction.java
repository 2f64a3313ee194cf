/*
 * Handles command se_aoutask. After a privilege check, it parses the taskJason parameter as JSON,
 * lets EntryManager add or update the scheduled task, and writes the resulting task's JSON
 * configuration back to the caller.
 */
package com.fr.schedule.web;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.schedule.entry.EntryManager;
import com.fr.schedule.task.ScheduleTask;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 添加或修改定时调度任务
 * 
 * */

public class ScheduleAouTaskAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userid = ServiceUtils.getCurrentUserID(req);
		Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
		
		// 判断是否是系统用户
		if(!ModuleControl.getInstance().hasReportManagerModulePrivilege(userid) && (authentication == null || !authentication.isRoot())) {
			throw new NoPrivilegeException();
		}
		String taskString = WebUtils.getHTTPRequestParameter(req, "taskJason");
		JSONObject taskJSON = new JSONObject(taskString);
		ScheduleTask scheduleTask = EntryManager.addOrUpdateTask(taskJSON);
		// The response carries the config of the task object EntryManager returned, not the JSON
		// the caller submitted.
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print(scheduleTask.createJSONConfig());
		writer.flush();
		writer.close();
	}

	@Override
	public String getCMD() {
		return "se_aoutask";
	}

}
