/*
 * Answers "get_related_user" with a JSON array of the ids of users related to a process or to a
 * task, optionally keeping only users who have an email. processId takes precedence; taskId is
 * used only when processId is absent or empty, and it is resolved through ProcessManager. If
 * neither resolves, the array is empty.
 */
package com.fr.web.core.service;

import com.fr.json.JSONArray;
import com.fr.stable.StringUtils;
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

public class ReportProcessGetUserListAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String processIdStr = WebUtils.getHTTPRequestParameter(req, "processId");
		String taskIdStr = WebUtils.getHTTPRequestParameter(req, "taskId");
		// Boolean.valueOf(null) is false, so leaving out withEmail returns every related user.
		boolean withEmail = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "withEmail"));
		PrintWriter pw = WebUtils.createPrintWriter(res);
		JSONArray ja = new JSONArray();
		long[] users = new long[0];
		if(processIdStr!=null && processIdStr.length()>0){
			long id = Long.parseLong(processIdStr);
			ReportProcess rp = ReportProcessDAO.getInstance().findByID(id);
			if(rp != null){
				users = rp.getAllRelatedUsers();
			}
		}else if(taskIdStr!=null && taskIdStr.length()>0){
			long id = ProcessUtils.getIdFromStr(taskIdStr);
			ProcessTaskImpl task = ProcessManager.getTask(id);
			if(task != null){
				users = task.getAllRelatedUsers();
			}
		}
		users = ProcessUtils.unique(users);
		for(int i=0;i<users.length;i++){
			// With withEmail true, a user is kept only when getUserEmail returns a non-blank
			// value. For example, users [3, 7] where only 7 has an email give [7].
			if(!withEmail || !StringUtils.isBlank(ProcessUtils.getUserEmail(users[i]))){
				ja.put(users[i]);
			}
		}
		ja.write(pw);
		pw.flush();
		pw.close();
	}

	public String getCMD() {
		return "get_related_user";
	}

}
