/*
 * Answers "move_check" by fetching the task named by taskId through ProcessManager and calling
 * checkValidBeforeMove with the current user id. The reply is an empty JSON object when the check
 * passes, and carries "error" when it throws or when taskId is missing.
 */
package com.fr.web.core.service;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 拖动流程之前, 先确定是否拖动流程完成功能是否正常使用.
 */
public class ReportProcessMoveCheckAction extends ActionNoSessionCMD {
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String idStr = WebUtils.getHTTPRequestParameter(req, "taskId");
		PrintWriter pw = WebUtils.createPrintWriter(res);
		JSONObject result = new JSONObject();
		if (idStr == null) {
			result.put("error", "task id is null");
		} else {
			long userid = ProcessUtils.getCurrentUserId(req);
			long id = ProcessUtils.getIdFromStr(idStr);
			ProcessTaskImpl task = ProcessManager.getTask(id);
			try {
				task.checkValidBeforeMove(userid);
			} catch (Exception e) {
				// Some exceptions carry no message, so toString supplies at least the exception's
				// class name.
				result.put("error", e.getMessage() == null ? e.toString() : e.getMessage());
			}
		}
		result.write(pw);
		pw.flush();
		pw.close();
	}

	public String getCMD() {
		return "move_check";
	}
}
