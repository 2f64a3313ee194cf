/*
 * Writes the note of the task instance named by "taskId" as a JSON array. The note text is parsed
 * as JSON array text.
 */
package com.fr.web.core.service;

import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportProcessGetNoteAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String taskIdStr = WebUtils.getHTTPRequestParameter(req, "taskId");
		PrintWriter pw = WebUtils.createPrintWriter(res);
		JSONArray ja = new JSONArray();
		// A missing id or an unknown task leaves the empty array, so the response is then "[]".
		if (taskIdStr != null) {
			// A non-numeric id throws NumberFormatException out of actionCMD before anything is
			// written.
			long id = Long.parseLong(taskIdStr);
			ProcessTaskImpl task = ProcessTaskImplDAO.getInstance().findByID(id);
			if (task != null) {
				ja = new JSONArray(task.getNote());
			}
		}
		ja.write(pw);
		pw.flush();
		pw.close();
	}

	@Override
	public String getCMD() {
		return "get_note";
	}
}
