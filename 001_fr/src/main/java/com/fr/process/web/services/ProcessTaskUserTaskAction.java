/*
 * Answers the usertask command with a JSON array of the current user's unfinished tasks.
 * getToDoTask holds the lookup and is public static so it can be called on its own; actionCMD only
 * serializes its list with createJSON.
 */
package com.fr.process.web.services;

import com.fr.fs.dao.TaskInfo;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获得用户待办任务情况
 * 
 *
 */

public class ProcessTaskUserTaskAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "usertask";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
																		  throws Exception {
		// 用户id
		long user = ServiceUtils.getCurrentUserID(req);
		// A request with no logged-in user returns without writing anything, leaving the response
		// body empty.
		if (user == ServiceUtils.noAuthenticatedUser) {
			return;
		}
		List toDoTasks = getToDoTask(user);
		// 放入Json数据
		JSONArray ja = new JSONArray();
		int len = toDoTasks.size();
		for (int i = 0; i < len; i++) {
			ja.put(((TaskInfo) toDoTasks.get(i)).createJSON());
		}
		// 把json的数据返回去
		ProcessServiceUtils.writeBack(res, ja.toString());
	}

	public static List getToDoTask(long user) {
		// 获得该用户的任务
		List list = TaskInfoUser.getUserTasks(user);
		// 存放查询后的任务
		List toDoTasks = new ArrayList();
		// 循环查询该用户的任务是否有未完成的任务,有则加入任务队列
		int len = list.size();
		for (int i = 0; i < len; i++) {
			TaskInfoUser iu = (TaskInfoUser) list.get(i);
			List taskInfoList = TaskInfo.getDaoAccess().findByKey("id",
																  new Long(iu.getTaskInfoID()));
			// Links whose task record is no longer found are skipped; only the first record for an
			// id is used.
			if (taskInfoList.size() == 0) {
				continue;
			}
			TaskInfo ti = (TaskInfo) taskInfoList.get(0);
			// 任务未完成的判断条件: 结束时间为空
			if (ti.getEndTime() == null) {
				toDoTasks.add(ti);
			}
		}
		return toDoTasks;
	}

}
