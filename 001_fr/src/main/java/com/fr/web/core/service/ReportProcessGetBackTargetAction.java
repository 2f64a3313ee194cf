/*
 * Returns the back target of the task whose id is in "taskId" as a JSON object with key
 * "backTarget". Failures are written under "error" instead.
 */
package com.fr.web.core.service;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportProcessGetBackTargetAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String taskIdStr = WebUtils.getHTTPRequestParameter(req, "taskId");
		PrintWriter pw = WebUtils.createPrintWriter(res);
		JSONObject result = new JSONObject();
		// A missing id gives "no task id". A non-numeric id, or any exception from the lookup or
		// from reading the target, is caught and its message is stored under "error".
		if (taskIdStr != null) {
			try {
				long id = Long.parseLong(taskIdStr);
				ProcessTaskImpl task = ProcessManager.getTask(id);
				result.put("backTarget", task.getBackTarget());
			} catch (Exception e) {
				result.put("error", e.getMessage());
			}
		} else {
			result.put("error", "no task id");
		}
		result.write(pw);
		pw.flush();
		pw.close();
	}

	@Override
	public String getCMD() {
		return "get_back_target";
	}
}
