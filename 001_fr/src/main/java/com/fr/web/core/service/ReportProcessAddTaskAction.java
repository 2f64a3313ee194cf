/*
 * Creates a task from request parameters, sets its creation time to now and saves it. A saved id
 * of 0 puts "error": "Failed" in the JSON response. On success it logs the addition. When parentId
 * is 0 or more, it has the parent task distribute to the new task id. It then issues the task
 * according to issueControl. The current request and response are stored in public static fields
 * just before issuing, and they stay set after the call returns.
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
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportProcessAddTaskAction extends ActionNoSessionCMD {

	/**
	 * Written only inside the synchronized block in actionCMD and never cleared there, so these
	 * hold the request and response of the most recent successful add.
	 */
	public static HttpServletRequest cacheReq = null;
	public static HttpServletResponse cacheRes = null;

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userid = ProcessUtils.getCurrentUserId(req);
		PrintWriter pw = WebUtils.createPrintWriter(res);
		JSONObject result = new JSONObject();
		String name = WebUtils.getHTTPRequestParameter(req, "name");
		long processId = WebUtils.getHTTPRequestIntParameter(req, "processId");
		String parentIdStr = WebUtils.getHTTPRequestParameter(req, "parentId");
		// parentId comes from getIdFromStr rather than the int parameter helper, and the check
		// below treats any negative result as having no parent.
		long parentId = ProcessUtils.getIdFromStr(parentIdStr);
		String remindControl = WebUtils.getHTTPRequestParameter(req, "remindControl");
		int deadLineDate = WebUtils.getHTTPRequestIntParameter(req, "deadLineDate");
		String deadLineType = WebUtils.getHTTPRequestParameter(req, "deadLineType");
		String issueControl = WebUtils.getHTTPRequestParameter(req, "issueControl");
		ProcessTask pt = new ProcessTask(name, userid, processId, parentId, issueControl, deadLineDate, deadLineType, remindControl);
		pt.setCreateTime(new Date());
		long id = ProcessTaskDAO.getInstance().save(pt);

		if (id == 0) {
			result.put("error", "Failed");
		} else {
			ProcessManager.log(userid, processId, name, Inter.getLocText("RP_Add_Task"));
			// Only a nonnegative parent id makes the parent task distribute to the new task id.
			if (parentId >= 0) {
				ProcessManager.getTask(parentId).taskDistribute(userid, id);
			}
			// Locking on the class object makes setting both fields and issuing one step with
			// respect to other calls of this action.
			synchronized (ReportProcessAddTaskAction.class) {
				cacheReq = req;
				cacheRes = res;
				ProcessManager.issue(issueControl, pt);
			}
		}

		result.write(pw);
		pw.flush();
		pw.close();
	}

	@Override
	public String getCMD() {
		return "add_task";
	}
}
