/*
 * Creates a report process from the request. Each object in the "nodes" JSON array becomes a
 * process node and is saved first. A process record is then saved with the saved node ids joined
 * by "-", and each node is updated with the new process id. Any save that returns 0 counts as
 * failure. The response is always a JSON object: empty on success, or holding "error": "Failed".
 */
package com.fr.web.core.service;

import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessNode;
import com.fr.web.core.process.reportprocess.ReportProcess;
import com.fr.web.core.process.reportprocess.dao.ProcessNodeDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportProcessAddProcessAction extends ActionNoSessionCMD {
	
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userid = ProcessUtils.getCurrentUserId(req);
		String nodesStr = WebUtils.getHTTPRequestParameter(req, "nodes");
		String processName = WebUtils.getHTTPRequestParameter(req, "name");
		String describe = WebUtils.getHTTPRequestParameter(req, "describe");
		JSONArray ja = new JSONArray(nodesStr);
		PrintWriter pw = WebUtils.createPrintWriter(res);
		JSONObject result = new JSONObject();
		// A missing or empty process name fails the request at once, so the loop below never runs
		// and no nodes are saved.
		boolean success = StringUtils.isNotEmpty(processName);

		Long[] nodesId = new Long[ja.length()];
		// The loop stops at the first node whose save returns id 0, which also skips the process
		// save below.
		for (int i = 0; success && i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			ProcessNode node = new ProcessNode(jo);
			long id = ProcessNodeDAO.getInstance().save(node);
			if (id == 0) {
				success = false;
				break;
			}
			nodesId[i] = id;
		}
		
		if (success && StringUtils.isNotEmpty(processName)) {
			// The process stores its nodes as one string, the saved node ids joined with "-" as
			// the separator.
			ReportProcess rp = new ReportProcess(processName, userid, StableUtils.join(nodesId, "-"), describe);
			long processId = ReportProcessDAO.getInstance().save(rp);
			if (processId == 0) {
				success = false ;
			} else {
				ProcessManager.log(userid, processName, null, Inter.getLocText("RP_Add_Process"));
				// Nodes are saved before their process exists, so they can only be given the
				// process id here, after the process save returns a nonzero id.
				for (int i = 0; i < nodesId.length; i++) {
					ProcessNodeDAO.getInstance().updateProcessId(nodesId[i], processId);
				}
			}
		}

		if (!success) {
			result.put("error", "Failed");
		}
		result.write(pw);
		pw.flush();
		pw.close();
	}

	@Override
	public String getCMD() {
		return "add_process";
	}
}
