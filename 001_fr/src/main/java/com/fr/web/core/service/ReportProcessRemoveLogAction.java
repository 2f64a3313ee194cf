/*
 * Answers "remove_log" for a valid current user by deleting the log entry named by logId or, when
 * removeAll is "true", clearing all entries. An empty JSON object means success, and any problem
 * is reported in its "error" field.
 */
package com.fr.web.core.service;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.ProcessLogDAO;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportProcessRemoveLogAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		long userid = ProcessUtils.getCurrentUserId(req);

		PrintWriter pw = WebUtils.createPrintWriter(res);
		JSONObject jo = new JSONObject();
		String removeAll = WebUtils.getHTTPRequestParameter(req, "removeAll");
		if(ProcessUtils.invalidUser(userid)){
			jo.put("error","no authority to remove");
		}else if(removeAll==null || !Boolean.valueOf(removeAll)){
			String idStr = WebUtils.getHTTPRequestParameter(req, "logId");
			if(idStr == null){
				jo.put("error","no log id");
			}else{
				// Both a non-numeric logId and a failing delete end here and give the same "failed
				// to delete" message.
				try{
					long id = Long.parseLong(idStr);
					ProcessLogDAO.getInstance().deleteByID(id);
				}catch(Exception e){
					jo.put("error","failed to delete");
				}
			}
		}else{
			ProcessLogDAO.getInstance().clear();
		}
		jo.write(pw);
		pw.flush();
		pw.close();
	}

	public String getCMD() {
		return "remove_log";
	}

}
