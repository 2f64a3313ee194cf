/*
 * Serves the "alltask" command. It first checks that the current user holds the process manager
 * module privilege, then loads every stored task record and writes them all back as one JSON array
 * built from each record's createJSON output.
 */
package com.fr.process.web.services;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.dao.TaskInfo;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AllTaskAction extends ActionNoSessionCMD {

	/**
	 * cmdName.
	 * 
	 * @return cmd name.
	 */
	public String getCMD() {
		return "alltask";
	}

	/**
	 * 返回所有的任务
	 * 
	 * @param req
	 *            请求
	 * @param res
	 *            输出流
	 * @exception Exception
	 *                异常
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		long userid = ServiceUtils.getCurrentUserID(req);
		// A user without the privilege gets NoPrivilegeException before any task record is read.
		if (!ModuleControl.getInstance().hasProcessManagerModulePrivilege(userid)) {
			throw new NoPrivilegeException();
		}
		List tasks = TaskInfo.getDaoAccess().findAll();
		JSONArray ja = new JSONArray();
		for (int i = 0, len = tasks.size(); i < len; i++) {
			ja.put(((TaskInfo) tasks.get(i)).createJSON());
		}

		// The reply body is the string form of the whole array, sent through
		// ProcessServiceUtils.writeBack.
		ProcessServiceUtils.writeBack(res, ja.toString());
	}
}
