/*
 * Lists task instances as a JSON array written to the response. The "getType" parameter gives an
 * int type that goes first to ProcessManager.getAllTaskImpl. The "detailSearch" flag chooses
 * between a search by creator, sender, name, state, option and two date ranges, and a search
 * driven by one "filter" string. With no "sortBy", the list is sorted by sendTime with isDesc
 * forced to true. The negation of isDesc is passed last.
 */
package com.fr.web.core.service;

import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportProcessGetAllTaskImplAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter pw = WebUtils.createPrintWriter(res);
		String detailS = WebUtils.getHTTPRequestParameter(req, "detailSearch");
		String getType = WebUtils.getHTTPRequestParameter(req, "getType");
		String filter = WebUtils.getHTTPRequestParameter(req, "filter");
		String sortBy = WebUtils.getHTTPRequestParameter(req, "sortBy");
		String desc = WebUtils.getHTTPRequestParameter(req, "desc");
		boolean isDesc = desc != null && Boolean.valueOf(desc);
		long currentUserId = ProcessUtils.getCurrentUserId(req);
		// The default sort overrides any "desc" value, so a request without sortBy always passes
		// false as the last argument.
		if (sortBy == null) {
			sortBy = "sendTime";
			isDesc = true;
		}
		JSONArray ja;
		if (detailS != null && Boolean.valueOf(detailS)) {
			// In the detailed search, a type that cannot be read falls back to 0 no matter who the
			// user is.
			int type = ProcessUtils.getIntFromStr(getType, 0);
			String taskName = WebUtils.getHTTPRequestParameter(req, "taskName");
			// Creator and sender ids are read as ints and widened to long.
			long creatorId = WebUtils.getHTTPRequestIntParameter(req, "creatorId");
			long senderId = WebUtils.getHTTPRequestIntParameter(req, "senderId");
			// There are two date ranges: send start/end and dead start/end. Each is parsed with
			// the same DateUtils call.
			String sst = WebUtils.getHTTPRequestParameter(req, "sendStartTime");
			String set = WebUtils.getHTTPRequestParameter(req, "sendEndTime");
			String wst = WebUtils.getHTTPRequestParameter(req, "deadStartTime");
			String wet = WebUtils.getHTTPRequestParameter(req, "deadEndTime");
			int state = WebUtils.getHTTPRequestIntParameter(req, "taskState");
			int opt = WebUtils.getHTTPRequestIntParameter(req, "taskOpt");

			ja = ProcessManager.getAllTaskImpl(type, currentUserId, creatorId, senderId, taskName,
					DateUtils.string2Date(sst, true), DateUtils.string2Date(set, true),
					DateUtils.string2Date(wst, true), DateUtils.string2Date(wet, true), state, opt, sortBy, !isDesc);
		} else {
			// In the simple search, the fallback type depends on the user. A root user gets 0, and
			// any other user gets 2.
			int type = ProcessUtils.getIntFromStr(getType, ProcessUtils.isRoot(currentUserId) ? 0 : 2);

			ja = ProcessManager.getAllTaskImpl(type, currentUserId, filter, sortBy, !isDesc);
		}
		ja.write(pw);
		pw.flush();
		pw.close();
	}

	@Override
	public String getCMD() {
		return "get_all_taskImpl";
	}
}
