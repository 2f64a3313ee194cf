/*
 * Defines a trigger-driven sync task that adds a transfers list, held as JSON array text, to the
 * fields of ItriggerTask. OBJECT_MAPPER persists it in fr_schedule_sapsyn_task through the
 * inherited mappers plus one for transfers. createJSONConfig extends the base JSON with the parsed
 * transfers and the trigger state read from the scheduler.
 */
package com.fr.schedule.task;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.TaskConfig;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.SchedulerException;
import com.fr.third.org.quartz.Trigger;

import java.sql.Types;

/**
 * desc: 与SAP数据的同步
 */
public class SAPSynTask extends ItriggerTask {
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "fr_schedule_sapsyn_task";
	private static FRLogger log = FRLogger.getLogger();
	
	private String transfers;
	
	/**
	 * These column names must agree with FR_SAP_SYN_TASK in ScheduleTables; transfers is the only
	 * mapper not inherited.
	 */
	public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
			SAPSynTask.class, new Table(TABLE_NAME), new FieldColumnMapper[] {
					ID, // id
					NAME, // 名称
					DES, // 描述
					REPEATTIME, // 重复间隔
					REPEATTIMES, // 重复次数
					COUNTS, // 重复的总数
					ITRIGGER, // 触发器
					TASKPARAMETERS,// 任务参数
					new CommonFieldColumnMapper("transfers",
							Types.VARCHAR, new ColumnSize(511))
			}, 0);
	
	public SAPSynTask() {
			
	}
	
	public SAPSynTask(TaskConfig taskConfig){
		super(taskConfig);
		this.transfers = taskConfig.getTransfer();
	}
	
	public String getTransfers() {
		return transfers;
	}
	
	/**
	 * Parses transfers as a JSON array of strings, so ["a","b"] gives {"a","b"}. It returns null
	 * when transfers is null or fails to parse, logging the error in the second case.
	 */
	public String[] getTransferNames() {
		if (transfers != null) {
			try {
				JSONArray ja = new JSONArray(transfers);
				String[] names = new String[ja.length()];
				for (int i = 0; i < ja.length(); i++) {
					names[i] = ja.getString(i);
				}
				return names;
			} catch (JSONException e) {
				ScheduleLogUtils.error(e);
			}
		}
		return null;
	}
	
	public void setTransfers(String transfers) {
		this.transfers = transfers;
	}
	
	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = new JSONObject();
		super.createJSONConfig(jo);
		// A null or empty transfers string becomes an empty JSON array instead of being parsed.
		jo.put("transfers", transfers == null || transfers.length() == 0 ? new JSONArray() : new JSONArray(transfers));
		return jo;
	}
	
	/**
	 * Looks up the job named after the task in group SAPSyn and reports only the first trigger's
	 * state. When there are no triggers, or a SchedulerException occurs and is logged, no state
	 * key is added.
	 */
	protected void setTriggerState(JSONObject jo) throws JSONException {
		try {
			Scheduler scheduler = ScheduleContext.getScheduler();
			Trigger[] triggers = scheduler.getTriggersOfJob(getName(),
					"SAPSyn");
			if (triggers.length > 0) {
				Trigger trigger = triggers[0];
				int triggerState = scheduler.getTriggerState(
						trigger.getName(), trigger.getGroup());
				jo.put("state", triggerState);
			}
		} catch (SchedulerException e) {
			ScheduleLogUtils.error(e);
		}
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof SAPSynTask)) {
			return false;
		}
		SAPSynTask task = (SAPSynTask) obj;
		return super.equals(obj) && ComparatorUtils.equals(transfers, task.transfers);
	}
	
	/**
	 * Made public, and it relies on Object.clone, so the copy shares field references with the
	 * original.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
