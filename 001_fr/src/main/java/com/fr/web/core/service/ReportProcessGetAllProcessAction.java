/*
 * Lists report processes as a JSON array written to the response. The "detailSearch" flag chooses
 * between a field-by-field search and a search driven by one "filter" string. Flags that are
 * missing parse as false. With no "sortBy", the list is sorted by createTime with isDesc forced to
 * true. Both ProcessManager calls get the negation of isDesc as their last argument.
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

public class ReportProcessGetAllProcessAction extends ActionNoSessionCMD {
	
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter pw = WebUtils.createPrintWriter(res);
		String detailS = WebUtils.getHTTPRequestParameter(req, "detailSearch");
		String getAll = WebUtils.getHTTPRequestParameter(req, "getAll");
		String filter = WebUtils.getHTTPRequestParameter(req, "filter");
		String sortBy = WebUtils.getHTTPRequestParameter(req, "sortBy");
		String desc = WebUtils.getHTTPRequestParameter(req, "desc");
		boolean isGetAll = getAll != null && Boolean.valueOf(getAll);
		boolean isDesc = desc != null && Boolean.valueOf(desc);
		long currentUserId = ProcessUtils.getCurrentUserId(req);
		// The default sort overrides any "desc" value. For example, desc=false with no sortBy
		// still gives isDesc true, and false is passed on.
		if (sortBy == null) {
			sortBy = "createTime";
			isDesc = true;
		}
		JSONArray ja;
		if (detailS != null && Boolean.valueOf(detailS)) {
			long userid = -1L;
			long departmentid = -1L;
			// Without getAll, the search is fixed to the current user. With getAll, the "userId"
			// parameter chooses the user instead.
			if (!isGetAll) {
				userid = currentUserId;
			} else {
				userid = ProcessUtils.getIdFromStr(WebUtils.getHTTPRequestParameter(req, "userId"));
			}
			String processName = WebUtils.getHTTPRequestParameter(req, "processName");
			String depStr = WebUtils.getHTTPRequestParameter(req, "departmentId");
			// The department id is read in both cases and goes through the same getIdFromStr
			// parsing as userId.
			departmentid = ProcessUtils.getIdFromStr(depStr);
			String startTime = WebUtils.getHTTPRequestParameter(req, "startTime");
			String endTime = WebUtils.getHTTPRequestParameter(req, "endTime");
			ja = ProcessManager.getAllReportProcess(isGetAll, currentUserId, userid, departmentid, processName, DateUtils.string2Date(startTime, true), DateUtils.string2Date(endTime, true), sortBy, !isDesc);
		} else {
			// The simple path passes the raw "filter" string and ignores the detailed search
			// fields.
			ja = ProcessManager.getAllReportProcess(isGetAll, currentUserId, filter, sortBy, !isDesc);
		}
		ja.write(pw);
		pw.flush();
		pw.close();
	}

	@Override
	public String getCMD() {
		return "get_all_process";
	}
}
