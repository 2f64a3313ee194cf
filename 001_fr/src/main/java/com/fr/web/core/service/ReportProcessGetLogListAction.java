/*
 * Writes every process log record to the response as a JSON array. Each record is converted with
 * its own createJSONObject, in the order findAll returns them.
 */
package com.fr.web.core.service;

import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.reportprocess.ProcessLog;
import com.fr.web.core.process.reportprocess.dao.ProcessLogDAO;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportProcessGetLogListAction extends ActionNoSessionCMD {
	
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter pw = WebUtils.createPrintWriter(res);
		JSONArray ja = new JSONArray();
		// findAll returns a raw List, so each element is cast to ProcessLog below.
		List list = ProcessLogDAO.getInstance().findAll();
		int len = list.size();
		for (int i = 0; i < len; i++) {
			ProcessLog log = (ProcessLog) list.get(i);
			ja.put(log.createJSONObject());
		}
		ja.write(pw);
		pw.flush();
		pw.close();
	}

	@Override
	public String getCMD() {
		return "get_log";
	}
}
