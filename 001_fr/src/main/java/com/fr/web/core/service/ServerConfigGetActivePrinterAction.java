/*
 * Lists the server's system printers as a JSON array. Each printer becomes an object whose "text"
 * and "value" are both the printer name, in the order GeneralUtils returns them.
 */
package com.fr.web.core.service;

import com.fr.general.GeneralUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取所有的打印机
 */
public class ServerConfigGetActivePrinterAction extends ActionNoSessionCMD {
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String[] serverPrinterList = GeneralUtils.getSystemPrinterNameArray();

		JSONArray ja = new JSONArray();
		for (int i = 0, len = serverPrinterList.length; i < len; i++) {
			JSONObject jo = new JSONObject();
			// Name used as both the label and the value.
			jo.put("text", serverPrinterList[i]);
			jo.put("value", serverPrinterList[i]);
			ja.put(jo);
		}

		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print(ja.toString());
		writer.flush();
		writer.close();

	}

	/**
	 * Command name this action answers to.
	 */
	public String getCMD() {
		return "sc_get_printer";
	}

}
