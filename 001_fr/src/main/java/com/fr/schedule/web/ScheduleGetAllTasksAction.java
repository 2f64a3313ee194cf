/*
 * Handles command se_getalltask, which returns every scheduled task from EntryManager as a JSON
 * array. Only callers with the schedule module privilege or root authentication get it; everyone
 * else gets a NoPrivilegeException.
 */
package com.fr.schedule.web;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.schedule.entry.EntryManager;
import com.fr.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取所有的定时任务
 * 
 * */

public class ScheduleGetAllTasksAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userid = ServiceUtils.getCurrentUserID(req);
		Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
		
		// 判断是否是系统用户
		boolean isRoot = authentication == null ? false : authentication.isRoot();
		if(!ModuleControl.getInstance().hasScheduleModulePrivilege(userid) && !isRoot) {
			// This is com.fr.web.NoPrivilegeException, a different class from the com.fr.fs.web
			// one the other schedule actions import.
			throw new NoPrivilegeException();
		}
		PrintWriter printWriter = WebUtils.createPrintWriter(res);
		JSONArray ja = EntryManager.getAllTasks();
		printWriter.print(ja.toString());
		printWriter.flush();
		printWriter.close();
	}

	@Override
	public String getCMD() {
		return "se_getalltask";
	}
	
}
