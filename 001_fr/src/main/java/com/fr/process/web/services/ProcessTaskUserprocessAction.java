/*
 * Answers the userprocess command with a JSON array of id and name for each defined process the
 * current user holds a process privilege for. It fetches the user's privilege set once, then
 * filters all cached process definitions against it.
 */
package com.fr.process.web.services;

import com.fr.fs.cache.UserCache;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.web.core.ActionNoSessionCMD;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取当前用户有权限的流程列表
 * 
 *
 */
public class ProcessTaskUserprocessAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		// 当前用户ID
		long user = ServiceUtils.getCurrentUserID(req);
		Set set = UserCache.getAllPlatePrivileges(user, "process");

		ProcessOB[] pos = ProcessDefineCache.getInstance().getAllProcess();
		JSONArray ja = new JSONArray();
		int len = pos.length;
		for (int i = 0; i < len; i++) {
			ProcessOB po = pos[i];
			// The id is boxed as a Long, so a match depends on the set holding Long values equal
			// to process ids.
			if (set.contains(new Long(po.getId()))) {
				JSONObject jo = new JSONObject();
				jo.put("id", po.getId());
				jo.put("name", po.getName());
				ja.put(jo);
			}
		}
		// 把json的数据返回去
		ProcessServiceUtils.writeBack(res, ja.toString());
	}

	public String getCMD() {
		return "userprocess";
	}

}
