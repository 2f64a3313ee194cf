/*
 * Shared constants for the report process code: JSON keys, column lengths, task states, permission
 * indexes, time unit codes and millisecond sizes, alert types, date patterns and task filters. It
 * also builds the toolbar buttons for a task, looking up the task's current node index when none
 * is given.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.form.ui.ToolBarButton;
import com.fr.web.core.process.button.AddNote;
import com.fr.web.core.process.button.Back;
import com.fr.web.core.process.button.Pass;
import com.fr.web.core.process.button.Report;
import com.fr.web.core.process.button.StashTaskData;
import com.fr.web.core.process.button.ViewProcess;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;

public class ProcessConstant {
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String DESCRIBE = "describe";
	public static final String CREATOR_ID = "creatorId";
	public static final String CREATOR_NAME = "creatorName";
	public static final String CREATE_TIME = "createTime";
	public static final String DEPARTMENT = "department";
	/**
	 * Column sizes passed to ColumnSize in table mappers, for example the ID, name, date and
	 * describe lengths in ProcessLog.
	 */
	public static final int TINY_LEN = 1;
	public static final int SMALL_LEN = 2;
	public static final int INT_LEN = 4;
	public static final int ID_LEN = 8;
	public static final int NAME_LEN = 50;
	public static final int SUB_LEN = 255;
	public static final int DESCRIBE_LEN = 1024;
	public static final int DATA_LEN = 10240;
	public static final int DATE_LEN = 10;

	//ID分割符
	public static final String ID_DELIMITER = "-";

	public static final String ROLE_DELIMITER = "_";

	/**
	 * TASK_STATE_NONE (-1) sits outside the 0 to 5 range of real states.
	 */
	public static final int TASK_STATE_NONE = -1;
	public static final int TASK_STATE_TO_REPORT = 0;
	public static final int TASK_STATE_TO_CHECK = 1;
	public static final int TASK_STATE_PASSED = 2;
	public static final int TASK_STATE_SENT_BACK = 3;
	public static final int TASK_STATE_CLOSED = 4;
	public static final int TASK_STATE_OVERTIME = 5;

	//权限相关
	//0-10 各种操作
	public static final int TASK_REPORT = 0;
	public static final int TASK_CHECK = 1;
	public static final int TASK_DISTRIBUTE = 2;
	public static final int TASK_CLOSE = 3;
	public static final int TASK_VIEW = 4;
	public static final int WRITE_NOTE = 5;
	public static final int WRITE_VIEW_TASK_PROCESS = 6;
	public static final int WRITE_STASH_DATA = 7;
	public static final int WRITE_PASS = 8;
	public static final int WRITE_SEND_BACK = 9;
	public static final int WRITE_REPORT = 10;

	/**
	 * EMPTY_AUTH below holds eleven characters, one for each index 0 to 10 above.
	 */
	public static final char AUTHORITY_ON = '1';

	//一个初始权限字符串
	public static final String EMPTY_AUTH = "00000000000";

	//时间
	public static final String TIME_SECOND = "s";
	/**
	 * The codes are case-sensitive: "m" is minute and "M" is month.
	 */
	public static final String TIME_MINUTE = "m";
	public static final String TIME_HOUR = "h";
	public static final String TIME_DAY = "d";
	public static final String TIME_WEEK = "w";
	public static final String TIME_MONTH = "M";
	public static final String TIME_YEAR = "y";

	//alert:
	public static final int ALERT_TYPE_EMAIL = 0;
	public static final int ALERT_TYPE_TOAST = 1;
	/**
	 * AlertControl stores this value when its JSON alert type is an array of two entries.
	 */
	public static final int ALERT_TYPE_ALL = 2;

	/**
	 * The unit codes that AlertControl's switches map to MINUTE_MIL through MONTH_MIL.
	 */
	public static final int TIME_TYPE_MIN = 0;
	public static final int TIME_TYPE_HOUR = 1;
	public static final int TIME_TYPE_DAY = 2;
	public static final int TIME_TYPE_WEEK = 3;
	public static final int TIME_TYPE_MON = 4;

	//time mil
	public static final long SECOND_MIL = 1000L;
	/**
	 * MONTH_MIL is a fixed 30 days (30 × 86400000), and YEAR_MIL is 365 days.
	 */
	public static final long MINUTE_MIL = 60000L;
	public static final long HOUR_MIL = 3600000L;
	public static final long DAY_MIL = 86400000L;
	public static final long WEEK_MIL = 604800000L;
	public static final long MONTH_MIL = 2592000000L;
	public static final long YEAR_MIL = 31536000000L;

	public static final String LOCKED = "isLocked";
	public static final String SELF_CREATED = "isSelfCreate";
	public static final String TODO = "isTodo";

	/**
	 * DF1 includes seconds, while DF2 stops at minutes.
	 */
	public static final String DF1 = "yyyy-MM-dd HH:mm:ss";
	public static final String DF2 = "yyyy-MM-dd HH:mm";

	public static final int GET_TASK_ALL = 0;
	public static final int GET_TASK_COMPLETED = 1;
	public static final int GET_TASK_TO_DO = 2;



	public static ToolBarButton[] getOperations(long taskId) {
		int idx = -1;
		// Any failure in the lookup, including a task that is not found, leaves idx at -1, and the
		// buttons are still built.
		try {
			ProcessTaskImpl task = ProcessTaskImplDAO.getInstance().findByID(
					taskId);
			idx = task.getCurrentNodeIdx();
		} catch (Exception e) {

		}
		return getOperations(taskId, idx);
	}

	/**
	 * Always returns an 11-entry array whose first five entries (read, edit, export, print, view)
	 * are null, so callers must allow null entries. Only Pass and Report receive the node index.
	 */
	public static ToolBarButton[] getOperations(long taskId, int index) {
		ToolBarButton read = null;

		ToolBarButton edit = null;

		ToolBarButton export = null;

		ToolBarButton print = null;

		ToolBarButton view = null;
		ToolBarButton addNote = new AddNote(taskId);
		ToolBarButton viewProcess = new ViewProcess(taskId);
		ToolBarButton stashTaskData = new StashTaskData(taskId);
		ToolBarButton pass = new Pass(taskId, index);
		ToolBarButton back = new Back(taskId);
		ToolBarButton report = new Report(taskId, index);


		return new ToolBarButton[]{read, edit, export, print, view, addNote, viewProcess, stashTaskData, pass, back, report};
	}
}
