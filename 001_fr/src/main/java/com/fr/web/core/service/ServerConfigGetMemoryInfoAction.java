/*
 * Reports the JVM's free, total and maximum memory as JSON, each value in whole megabytes.
 */
package com.fr.web.core.service;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerConfigGetMemoryInfoAction extends ActionNoSessionCMD{

	/**
	 * This is the number of bytes in a megabyte. Integer division by it drops any remainder, so
	 * 1,572,864 bytes is reported as 1.
	 */
	private static int MB = 1024 * 1024;

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		JSONObject jo=new JSONObject();
		PrintWriter pr=WebUtils.createPrintWriter(res);

		// A garbage collection is requested first so that the free figure reflects collected
		// objects, though the JVM may ignore the request.
		System.gc();
		
        Runtime r=Runtime.getRuntime();
        jo.put("freeMemory", new Long(r.freeMemory()/MB));
        jo.put("totalMemory", new Long(r.totalMemory()/MB));
        jo.put("maxMemory", new Long(r.maxMemory()/MB));

		pr.print(jo);
		pr.flush();
		pr.close();
	}
	public String getCMD() {
		return "sc_get_memoryinfo";
	}
}
