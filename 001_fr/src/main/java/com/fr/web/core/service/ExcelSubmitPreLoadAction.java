/*
 * Handles "es_preload", which opens a submit process for a stored task. It checks the numeric
 * "id", loads the task and confirms its report template can be read. It then registers a new
 * SubmitProcess under a freshly generated process id and returns that id as JSON. The upload,
 * submit and progress commands later use this id to find the entry in
 * ExcelSubmitService.PROCESS_TABLE.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTask;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcelSubmitPreLoadAction extends ActionNoSessionCMD {
	
	private static Random sessionIDRandom = null;

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		// A missing or non-numeric id makes parseLong throw, so the request fails before any JSON
		// is written.
		long id = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "id"));
		PrintWriter pw = WebUtils.createPrintWriter(res);
		if(id < 0) {
			JSONObject jo = new JSONObject();
			jo.put("error", "Task id is wrong!");
			jo.write(pw);
			pw.flush();
			pw.close();
			return;
		}
		ExcelSubmitTask task = ExcelSubmitTaskDAO.getInstance().findByID(id);
		if(task == null) {
			JSONObject jo = new JSONObject();
			jo.put("error", "No Task found!");
			jo.write(pw);
			pw.flush();
			pw.close();
			return;
		}
		InputStream in = FRContext.getCurrentEnv().readBean(task.getReportPath(), "reportlets");
		if(in == null) {
			JSONObject jo = new JSONObject();
			jo.put("error", "No Report found!");
			jo.write(pw);
			pw.flush();
			pw.close();
			return;			
		}
		// The stream is opened only to prove the template exists and is closed at once;
		// ExcelSubmitUploadAction reads it again.
		in.close();
		// The process starts with no book or template; ExcelSubmitUploadAction sets both later.
		SubmitProcess sp = new SubmitProcess(id, null, null);
		String processId = generateSubmitProcess(sp);
		JSONObject jo = new JSONObject();
		jo.put(ExcelSubmitService.PROCESS_ID, processId);
		jo.write(pw);
		pw.flush();
		pw.close();
	}

	public String getCMD() {
		return "es_preload";
	}

	/**
	 * Draws new ids until one is not already a key, then stores the process under it, all while
	 * holding this class's lock.
	 */
	private synchronized static String generateSubmitProcess(SubmitProcess sp) {
		String id = generateSubmitProcessID();
		while(ExcelSubmitService.PROCESS_TABLE.containsKey(id)) {
			id = generateSubmitProcessID();
		}
		ExcelSubmitService.PROCESS_TABLE.put(id, sp);	
		return id;
	}
	
	private synchronized static String generateSubmitProcessID() {
		if (sessionIDRandom == null) {
			sessionIDRandom = new Random();
		}
		// Example: "123456789_42" is current milliseconds, an underscore and a random number from
		// 0 to 999. With clustering on and a named self service it becomes "node1_123456789_42".
		String ran = System.currentTimeMillis() + "_" + String.valueOf(sessionIDRandom.nextInt(1000));
		if(ClusterConfigManager.getInstance().isUseCluster()) {
			ClusterService cs = ClusterUtilService.getInstance().getSelfService();
			if(cs != null && cs.getServiceName() != null) {
				return cs.getServiceName() + "_" + ran;
			}
		}
		return ran;
	}

}
