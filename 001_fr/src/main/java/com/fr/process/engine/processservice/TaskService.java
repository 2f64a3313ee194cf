/*
 * Exposes one shared TaskService, created when the class loads, so getInstance returns that same
 * instance on every call without a null check.
 */
package com.fr.process.engine.processservice;

import com.fr.fs.dao.TaskInfo;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.task.HumanTask;

public class TaskService {

	private static TaskService ts = new TaskService();

	public static TaskService getInstance() {

		return ts;

	}

	public void saveTasks() {
	}

	public void getUserPersonalTasks() {

	}

	public void getUserGroupTasks() {
	}

	public void continueTask() {

	}

	public TaskInfo createTasks(ProcessExecutor pe, HumanTask task) {
		return null;
	}

}
