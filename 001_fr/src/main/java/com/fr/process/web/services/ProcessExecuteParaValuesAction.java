/*
 * Serves the "values" command. It reads the process executor id and task name from the session
 * named by sessionID, then replies with a JSON object holding id and taskname, plus processid when
 * an executor is found. An executor missing from the cache is loaded from storage, executed and
 * added to the cache before its process definition id is read.
 */
package com.fr.process.web.services;

import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessExecuteParaValuesAction extends ActionNoSessionCMD {

	public ProcessExecuteParaValuesAction() {
		super();
	}

	/**
	 * get CMD
	 * 
	 * @return cmd name.
	 */
	public String getCMD() {
		return "values";
	}

	/**
	 * 执行 Action CMD
	 * 
	 * @param req
	 *            http请求
	 * @param res
	 *            http响应
	 * @exception Exception
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
		SessionIDInfor info = SessionDealWith.getSessionIDInfor(sessionID);
		JSONObject jo = new JSONObject();
		// An unknown session, or one without processExecutorID, gets an empty JSON object.
		if (info == null || info.getParameterValue("processExecutorID") == null) {
			ProcessServiceUtils.writeBack(res, jo.toString());
			return;
		}
		try {
			String processexeid = info.getParameterValue("processExecutorID")
					.toString();

			/** 如果流程执行器没有打开 需要重新打开流程执行器 */
			ProcessExecutor pe = ProcessExecutorCache.getInstance()
					.getProcessExecutorByID(Long.parseLong(processexeid));
			// If the reloaded executor's execute throws, the failure is only logged. pe stays
			// non-null and is not cached, yet processid is still written.
			if (pe == null) {
				pe = (ProcessExecutor) ProcessExecutor.getDaoAccess().findByID(
						Long.parseLong(processexeid));
				if (pe != null) {
					try {
						pe.execute();
						ProcessExecutorCache.getInstance().addProcessExecutor(pe);
					} catch (Exception ex) {
						FRContext.getLogger().log(Level.WARNING, pe.getProcessname() + " initialized failed. ID : " + pe.getId());
					}
				}
			}

			if (pe != null) {
				jo.put("processid", pe.getProcessDefine().getId());
			}
			jo.put("id", processexeid);
			jo.put("taskname", info.getParameterValue("taskName"));
		} catch (JSONException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage());
		}

		ProcessServiceUtils.writeBack(res, jo.toString());
	}
}
