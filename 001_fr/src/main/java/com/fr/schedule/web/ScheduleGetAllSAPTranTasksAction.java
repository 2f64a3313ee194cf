/*
 * Handles command se_getall_st_task by fetching every SAP sync task from SAPSynManager as a JSON
 * array and writing that array as text in the response; no request parameters are read.
 */
package com.fr.schedule.web;

import com.fr.json.JSONArray;
import com.fr.schedule.entry.SAPSynManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取所有的SAP同步任务
 * 
 *
 */

public class ScheduleGetAllSAPTranTasksAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter printWriter = WebUtils.createPrintWriter(res);
		JSONArray ja = SAPSynManager.getAllTasks();
		printWriter.print(ja.toString());
		printWriter.flush();
		printWriter.close();
	}

	@Override
	public String getCMD() {
		return "se_getall_st_task";
	}
	
}
