/*
 * Answers "get_process" with a process's detailed JSON. The process id comes straight from
 * processId or, only when that parameter is absent, from the process id of the task that
 * ProcessManager returns for taskId. Failures go into an "error" field of the same JSON object
 * rather than raising an exception.
 */
package com.fr.web.core.service;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.core.process.reportprocess.ReportProcess;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportProcessGetProcessAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {

		String processId = WebUtils.getHTTPRequestParameter(req, "processId");
		JSONObject jo = new JSONObject();
		// -1 means that no id was found. It stays -1 when neither parameter leads to a task, and
		// the id>=0 test below then reports "no process id!".
		long id = -1;
		if(processId == null) {
			String taskIdStr = WebUtils.getHTTPRequestParameter(req, "taskId");
			if(taskIdStr != null) {
				ProcessTaskImpl task = ProcessManager.getTask(Long.parseLong(taskIdStr));
				if(task!=null) {
					id = task.getProcessId();
				}
			}
		} else {
			id = ProcessUtils.getIdFromStr(processId);
		}
		if(id>=0){
			ReportProcess process = ReportProcessDAO.getInstance().findByID(id);
			if(process!=null){
				jo = process.createDetailedJSONObject();
			}else{
				jo.put("error", "failed to get process with id "+id);
			}
		}else{
			jo.put("error", "no process id!");
		}
		PrintWriter pw = WebUtils.createPrintWriter(res);
		jo.write(pw);
		pw.flush();
		pw.close();
	}

	public String getCMD() {
		return "get_process";
	}

}
