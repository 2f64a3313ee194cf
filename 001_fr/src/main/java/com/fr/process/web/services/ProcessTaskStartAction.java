/*
 * Answers the start command by starting a new instance of the process whose id is in the request,
 * on behalf of the current user. It returns JSON with the process id, the name of the first task
 * after the start node and the new executor's id.
 */
package com.fr.process.web.services;

import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONObject;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 启动流程
 * 
 *
 */

public class ProcessTaskStartAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
																		   throws Exception {
		// 当前用户
		long user = ServiceUtils.getCurrentUserID(req);
		// 流程id
		long processid = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id"));
		// 流程
		ProcessOB po = ProcessDefineCache.getInstance().getProcessByID(processid);
		// 启动流程
		ProcessExecutor pe = po.startInstance(user);
		// 放入json
		JSONObject jo = new JSONObject();
		jo.put("id", processid);
		jo.put("name", po.getFirstTaskWithoutStart().getName());
		jo.put("processexecutorid", pe.getId());
		ProcessServiceUtils.writeBack(res, jo.toString());
	}

	public String getCMD() {
		return "start";
	}

}
