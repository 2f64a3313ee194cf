/*
 * Builds a task or a task-users object from JSON. It matches the "type" string against a
 * lowercased class name from getType, then lets the new instance fill itself through parseJSON.
 * AbstractTask.createJSON writes "type" in the same form, so a task written out can be read back
 * here.
 */
package com.fr.process.pdl.json;

import com.fr.data.dao.DAOUtils;
import com.fr.json.JSONObject;
import com.fr.process.pdl.task.EndTask;
import com.fr.process.pdl.task.FormTask;
import com.fr.process.pdl.task.StartTask;
import com.fr.process.pdl.task.SubProTask;
import com.fr.process.pdl.task.Task;
import com.fr.process.pdl.user.FormulaUsers;
import com.fr.process.pdl.user.ParameterUsers;
import com.fr.process.pdl.user.RoleUsers;
import com.fr.process.pdl.user.TaskUsers;

public class JSONUtils {
	/**
	 * Returns null when "type" is absent or matches none of the four task classes. An exception
	 * from getString or from the task's own parseJSON reaches the caller.
	 */
	public static Task parseTask(JSONObject jo) throws Exception {

		Task task = null;

		if (jo.has("type")) {
			String type = jo.getString("type");

			if (type.equals(getType(StartTask.class))) {
				task = new StartTask();
				task.parseJSON(jo);
			} else if (type.equals(getType(EndTask.class))) {
				task = new EndTask();
				task.parseJSON(jo);
			} else if (type.equals(getType(FormTask.class))) {
				task = new FormTask();
				task.parseJSON(jo);
			} else if (type.equals(getType(SubProTask.class))) {
				task = new SubProTask();
				task.parseJSON(jo);
			}

		}

		return task;
	}
	
	public static String getType(Class clazz){
		return DAOUtils.getClassNameWithOutPath(clazz).toLowerCase();
	}
	
	/**
	 * Uses the same dispatch as parseTask over the three user kinds, returning null for a missing
	 * or unknown type.
	 */
	public static TaskUsers parseTaskUsers(JSONObject jo) throws Exception{
		TaskUsers users = null;
		
		if (jo.has("type")){
			String type = jo.getString("type");
			if (type.equals(getType(RoleUsers.class))){
				users = new RoleUsers();
				users.parseJSON(jo);
			}else if (type.equals(getType(ParameterUsers.class))){
				users = new ParameterUsers();
				users.parseJSON(jo);
			}else if (type.equals(getType(FormulaUsers.class))){
				users = new FormulaUsers();
				users.parseJSON(jo);
			}
		}
		
		return users;
	}

}
