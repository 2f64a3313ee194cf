/*
 * Answers "get_taskImpl" by loading the ProcessTaskImpl whose id is the taskId parameter and
 * writing its detailed JSON. A missing parameter or an unknown id writes an object with only an
 * "error" field, and the writer is flushed and closed either way.
 */
package com.fr.web.core.service;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportProcessGetTaskImplAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {

		String taskId = WebUtils.getHTTPRequestParameter(req, "taskId");
		JSONObject jo = new JSONObject();
		if(taskId!=null){
			// The record comes from ProcessTaskImplDAO, not from ProcessManager.getTask as in the
			// move and rollback commands.
			ProcessTaskImpl taskImpl = ProcessTaskImplDAO.getInstance().findByID(Long.parseLong(taskId));
			if(taskImpl!=null){
				jo = taskImpl.createDetailedJSONObject();
			}else{
				jo.put("error", "failed to get process with id "+taskId);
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
		return "get_taskImpl";
	}

}
