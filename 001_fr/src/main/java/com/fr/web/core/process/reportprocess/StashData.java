/*
 * Holds data stashed for one user on one process task and report path, stored in
 * FR_PROCESS_STASH_DATA through TABLE_MAPPER. createJSONObject writes the same fields under the
 * same names the table mapping uses, plus "id".
 */
package com.fr.web.core.process.reportprocess;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.sql.Types;

/**
 * 流程给缓存数据
 *
 */
public class StashData {

	/**
	 * These names serve both as mapped field names in TABLE_MAPPER and as keys in
	 * createJSONObject, so renaming one changes both.
	 */
	public static String TASK_ID = "taskId";
	public static String USER_ID = "userId";
	public static String REPORT_PATH = "reportPath";
	public static String DATA = "data";

	/**
	 * The defaults are empty strings and -1 ids. An id of -1 stays until persistence assigns a
	 * real one.
	 */
	private String data = "";
	private long id = -1;
	private long userId = -1;
	private long taskId = -1;
	private String reportPath = "";

	public StashData() {
	}

	public StashData(long userId, long taskId, String reportPath, String data) {
		this.userId = userId;
		this.taskId = taskId;
		this.reportPath = reportPath;
		this.data = data;
	}

	public StashData(JSONObject jo) {
	}

	/**
	 * taskId and userId are listed together in the second array. reportPath may hold up to 50
	 * characters and data up to 10240, and none of the columns allows null.
	 */
	public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
			StashData.class,
			new Table("FR_PROCESS_STASH_DATA"),
			new FieldColumnMapper[]{
					new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
					new CommonFieldColumnMapper(TASK_ID, Types.BIGINT, new ColumnSize(8), false),
					new CommonFieldColumnMapper(USER_ID, Types.BIGINT, new ColumnSize(8), false),
					new CommonFieldColumnMapper(REPORT_PATH, Types.VARCHAR, new ColumnSize(50), false),
					new CommonFieldColumnMapper(DATA, Types.VARCHAR, new ColumnSize(10240), false),
			},
			new String[][]{
					{TASK_ID, USER_ID,},

			},
			null
	);

	public String getData() {
		return this.data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUserId() {
		return this.userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getTaskId() {
		return this.taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public String getReportPath() {
		return this.reportPath;
	}

	public void setReportPath(String reportPath) {
		this.reportPath = reportPath;
	}

	/**
	 * Writes every field, including the -1 defaults and empty strings when they were never set.
	 */
	public JSONObject createJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("id", id);
		jo.put(USER_ID, userId);
		jo.put(TASK_ID, taskId);
		jo.put(REPORT_PATH, reportPath);
		jo.put(DATA, data);
		return jo;
	}

}
