/*
 * Answers "remove_task" by clearing the process task named by taskId when the current user created
 * it, then logging the removal with the task's process id and the task id. The reply is an empty
 * JSON object on success, or one with an "error" field.
 */
package com.fr.web.core.service;

import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessTask;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportProcessRemoveTaskAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		long userid = ProcessUtils.getCurrentUserId(req);
		
		PrintWriter pw = WebUtils.createPrintWriter(res);
		JSONObject result = new JSONObject();
		String taskId = WebUtils.getHTTPRequestParameter(req, "taskId");
		if(taskId!=null){
			// A non-numeric taskId makes parseLong throw before any reply is written.
			long id = Long.parseLong(taskId);
			ProcessTask pt = ProcessTaskDAO.getInstance().findByID(id);
			if(hasRemoveAuthority(userid,pt)){
				pt.clear();
				ProcessManager.log(userid, pt.getProcessId(), id, Inter.getLocText("RP_Remove_Task"));
			}else{
				result.put("error","no authority to remove");
			}
		}else{
			result.put("error","no process id");
		}
		
		result.write(pw);
		pw.flush();
		pw.close();
	}

	private boolean hasRemoveAuthority(long userid, ProcessTask task) {
		// Only the creator may remove a task; any other user id gets "no authority to remove".
		return task.getCreatorId() == userid;
	}
	
	public String getCMD() {
		return "remove_task";
	}

}
