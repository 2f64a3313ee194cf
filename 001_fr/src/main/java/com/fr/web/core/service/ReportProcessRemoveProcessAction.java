/*
 * Answers "remove_process" by clearing the process named by processId when the current user
 * created it, then writing a localized removal entry to the process log. The reply is an empty
 * JSON object on success, or one with an "error" field.
 */
package com.fr.web.core.service;

import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ReportProcess;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportProcessRemoveProcessAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		
		long userid = ProcessUtils.getCurrentUserId(req);
		
		PrintWriter pw = WebUtils.createPrintWriter(res);
		JSONObject result = new JSONObject();
		String processId = WebUtils.getHTTPRequestParameter(req, "processId");
		if(processId!=null){
			long id = Long.parseLong(processId);
			ReportProcess rp = ReportProcessDAO.getInstance().findByID(id);
			// An unknown process id fails this check, so it is reported as lacking authority
			// rather than as not found.
			if(hasRemoveAuthority(userid,rp)){
				rp.clear();
				ProcessManager.log(userid, processId, null, Inter.getLocText("RP_Remove_Process"));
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

	private boolean hasRemoveAuthority(long id, ReportProcess rp) {

		// Authority means an exact creator match: the process must exist and its creator id must
		// equal the current user id.
		return rp != null && rp.getCreatorId()==id;
	}

	public String getCMD() {
		return "remove_process";
	}

}
