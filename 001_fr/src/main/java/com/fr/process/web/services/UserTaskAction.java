/*
 * Answers the mytasks command with a JSON array of every task record whose processStarter equals
 * the current user's id, each serialized with createJSON.
 */
package com.fr.process.web.services;

import com.fr.fs.dao.TaskInfo;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserTaskAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "mytasks";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		List tist = TaskInfo.getDaoAccess().findByKey("processStarter",
				new Long(ServiceUtils.getCurrentUserID(req)));
		// 放入Json数据
		JSONArray ja = new JSONArray();
		// No end-time filter is applied, so finished and unfinished tasks are both returned.
		int len = tist.size();
		for (int i = 0; i < len; i++) {
			ja.put(((TaskInfo) tist.get(i)).createJSON());
		}
		// 把json的数据返回去
		ProcessServiceUtils.writeBack(res, ja.toString());
	}

}
