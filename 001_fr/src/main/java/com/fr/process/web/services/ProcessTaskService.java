/*
 * Serves the process_task operation by setting headers that stop caching and handing the request,
 * with a fixed array of command actions, to WebActionsDispatcher.
 */
package com.fr.process.web.services;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.service.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 流程任务Service
 * 
 *
 */

public class ProcessTaskService extends NoSessionIDService {

	public String actionOP() {
		return "process_task";
	}

	/**
	 * One instance of each action is created once for the class and shared by every request this
	 * service handles.
	 */
	private static ActionNoSessionCMD[] actions = { 
			// 用户可用的流程列表
			new ProcessTaskUserprocessAction(),
			// 待办任务
			new ProcessTaskUserTaskAction(),
			// 已办任务
			new ProcessTaskFinishAction(),
			// 启动流程
			new ProcessTaskStartAction(), new AllTaskAction(),
			new UserTaskAction(), new ProcessTaskQueryAction(),
			// 准备通用任务界面
			new ProcessGeneralTaskPrepareAction(),
			// 获得通用任务
			new ProcessGeneralQueryAction(),
			// 待我处理页面
			new ProcessTaskMyTaskAction(),
			// 获得该界面设置的参数
			new ProcessGeneralTaskGetParaItemAction() };

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res,
			String op) throws Exception {
		res.setHeader("Pragma", "No-cache");
		res.setHeader("Cache-Control", "no-cache, no-store");
		res.setDateHeader("Expires", -10);
		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
	}

}
