/*
 * Answers with a JSON object whose poolInfo is a list of connection entries joined with "<br>".
 * The list is created empty here, so no entries are included.
 */
package com.fr.web.core.service;

import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 连接池信息获取
 *
 */
public class ServerConfigGetConpoolInfoAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		JSONObject jo = new JSONObject();
		String[] connections = new String[0];
		// Joins with HTML line breaks so each entry would display on its own line.
		jo.put("poolInfo", StableUtils.join(connections, "<br>"));

		writer.print(jo);
		writer.flush();
		writer.close();
	}

	/**
	 * Command name this action answers to.
	 */
	public String getCMD() {
		return "sc_conpool_info";
	}

}
