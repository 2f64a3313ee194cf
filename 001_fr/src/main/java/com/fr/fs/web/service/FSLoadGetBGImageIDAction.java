/*
 * Answers "getBGImageID" with the configured background image id, sent as a JSON object under the
 * key "id".
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSLoadGetBGImageIDAction extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "getBGImageID";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		JSONObject jo = new JSONObject();
		// The configured value is put as returned, so the client sees whatever the configuration
		// holds for this id.
		jo.put("id", FSConfig.getInstance().getBgImageID4FS());
		writer.write(jo.toString());
		writer.flush();
		writer.close();
	}

}
