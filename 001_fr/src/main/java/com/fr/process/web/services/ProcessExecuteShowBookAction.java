/*
 * Serves the "showbook" command for an authenticated user. It records the executor id on the
 * existing session, and copies every key of the optional paraMap JSON into the cached executor's
 * variables. The form task named by taskname then generates its print output straight into the
 * response.
 */
package com.fr.process.web.services;

import com.fr.fs.privilege.base.FSPrivilegeVote;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONObject;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.task.FormTask;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 生成html呈现 套打结果
 */
public class ProcessExecuteShowBookAction extends ActionNoSessionCMD {

	public ProcessExecuteShowBookAction() {
		super();
	}

	/**
	 * get CMD
	 * 
	 * @return cmdName.
	 */
	public String getCMD() {
		return "showbook";
	}

	/**
	 * 执行 Action CMD
	 * 
	 * @param req
	 *            HTTP请求
	 * @param res
	 *            HTTP响应
	 * @exception Exception
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		if (ServiceUtils.getCurrentUserID(req) == ServiceUtils.noAuthenticatedUser) {
			FSPrivilegeVote.FS_AUTH_ERROR.action(req, res);
			return;
		}
		long id = Long.valueOf(
				WebUtils.getHTTPRequestParameter(req, "processexecutorid"))
				.longValue();

		// getSession(false) only updates a session that already exists; it never creates one.
		HttpSession httpSession = req.getSession(false);
		if (httpSession != null) {
			httpSession.setAttribute("FR_SYSTEM_ID", new Long(id));
		}


		ProcessExecutor pe = ProcessExecutorCache.getInstance().getProcessExecutorByID(id);
		//添加上下文参数。
		String paraMap = WebUtils.getHTTPRequestParameter(req, "paraMap");
		// Each key of paraMap becomes an executor variable, so {"dept":"A"} adds dept with value
		// A.
		if (StringUtils.isNotBlank(paraMap)) {
			JSONObject parajo = new JSONObject(paraMap);
			Iterator it = parajo.keys();
			while (it.hasNext()) {
				String key = it.next().toString();
				pe.addVariable(key, parajo.get(key));
			}
		}
		// The cast expects the task named by taskname to be a FormTask.
		FormTask ft = (FormTask)pe.getTask(WebUtils.getHTTPRequestParameter(req, "taskname"));
		
		ft.generateFineBook(pe, req , res);
	}

}
