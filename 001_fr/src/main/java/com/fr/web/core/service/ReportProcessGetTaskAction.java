/*
 * Answers "get_task" by loading the process task whose id is the taskId parameter and writing its
 * detailed JSON. A missing parameter or an unknown id instead writes an object that holds only an
 * "error" message.
 */
package com.fr.web.core.service;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.reportprocess.ProcessTask;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportProcessGetTaskAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {

		String taskId = WebUtils.getHTTPRequestParameter(req, "taskId");
		JSONObject jo = new JSONObject();
		if(taskId!=null){
			// A taskId that is not a number makes Long.parseLong throw, so the method exits before
			// anything is written.
			ProcessTask task = ProcessTaskDAO.getInstance().findByID(Long.parseLong(taskId));
			if(task!=null){
				jo = task.createDetailedJSONObject();
			}else{
				jo.put("error", "failed to get task with id "+taskId);
			}
		}else{
			jo.put("error", "no task id!");
		}
		PrintWriter pw = WebUtils.createPrintWriter(res);
		jo.write(pw);
		pw.flush();
		pw.close();
	}

	public String getCMD() {
		return "get_task";
	}

}
