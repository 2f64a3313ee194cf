/*
 * Handles command se_aou_st_task by parsing the taskJason request parameter as a JSON object and
 * handing it to SAPSynManager, which adds or updates the SAP sync task; nothing is written back to
 * the caller.
 */
package com.fr.schedule.web;

import com.fr.json.JSONObject;
import com.fr.schedule.entry.SAPSynManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 添加或修改SAP同步任务
 * */

public class ScheduleAouSAPSynTaskAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String taskString = WebUtils.getHTTPRequestParameter(req, "taskJason");
		JSONObject taskJSON = new JSONObject(taskString);
		SAPSynManager.addOrUpdateTask(taskJSON);
	}

	@Override
	public String getCMD() {
		return "se_aou_st_task";
	}

}
