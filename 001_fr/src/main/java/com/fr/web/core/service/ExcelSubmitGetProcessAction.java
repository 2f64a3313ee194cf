/*
 * Answers the "es_get_process" poll with the progress of one submit process, found in
 * ExcelSubmitService.PROCESS_TABLE by the request's process id. If there is no id, or the entry
 * has left the table after submit or the timeout sweep, the reply is a "Timeout!" error JSON
 * instead.
 */
package com.fr.web.core.service;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcelSubmitGetProcessAction extends ActionNoSessionCMD {
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception{
		String processId = WebUtils.getHTTPRequestParameter(req, ExcelSubmitService.PROCESS_ID);
		SubmitProcess sp = getSubmitProcess(processId);
		PrintWriter pw = WebUtils.createPrintWriter(res);
		JSONObject jo = new JSONObject();
		// A null here covers both a missing processid parameter and an id no longer in the table,
		// so the client cannot tell the two apart.
		if(sp == null) {
			jo.put("error", "Timeout!");
			jo.write(pw);
		} else {
			jo.put("success", true);
			jo.put("process", sp.getPercent());
			jo.write(pw);
		}
		pw.flush();
		pw.close();
	}

	public String getCMD() {
		return "es_get_process";
	}

	private synchronized static SubmitProcess getSubmitProcess(String processId) throws Exception{
		if(processId == null) return null;
		return (SubmitProcess)ExcelSubmitService.PROCESS_TABLE.get(processId);
	}
	
}
