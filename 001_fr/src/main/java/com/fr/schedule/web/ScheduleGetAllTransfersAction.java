/*
 * Handles command se_getalltransfers by listing the names of all SAP transfers known to
 * SAPTransferManager as a JSON array of text and value pairs.
 */
package com.fr.schedule.web;

import com.fr.data.impl.sap.SAPTransferManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取所有的转数器
 *
 */

public class ScheduleGetAllTransfersAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter printWriter = WebUtils.createPrintWriter(res);
		JSONArray ja = new JSONArray();
		Iterator it = SAPTransferManager.getInstance().getSAPTransferNameIterator();
		while(it.hasNext()) {
			JSONObject jo = new JSONObject();
			Object obj = it.next();
			// Each name fills both keys, so a transfer named A becomes {"text":"A","value":"A"};
			// an empty iterator yields [].
			jo.put("text", obj);
			jo.put("value", obj);
			ja.put(jo);
		}
		printWriter.print(ja.toString());
		printWriter.flush();
		printWriter.close();
	}

	@Override
	public String getCMD() {
		return "se_getalltransfers";
	}

}
