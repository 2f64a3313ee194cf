/*
 * Handles "es_show" by listing every stored submit task as a JSON array of each task's own JSON
 * form, skipping null entries in the DAO list.
 */
package com.fr.web.core.service;

import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTask;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcelSubmitShowAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "es_show";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		// An empty task list produces an empty array.
		List list = ExcelSubmitTaskDAO.getInstance().findAll();
		JSONArray ja = new JSONArray();
		int len = list.size();
		for(int i = 0; i < len; i++) {
			ExcelSubmitTask task = (ExcelSubmitTask)list.get(i);
			if(task != null) {
				ja.put(task.createJSONObject());
			}
		}
		
		PrintWriter pw = WebUtils.createPrintWriter(res);
		ja.write(pw);
		pw.flush();
		pw.close();
	}

}
