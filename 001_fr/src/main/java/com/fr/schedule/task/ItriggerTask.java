/*
 * Holds the fields common to scheduled tasks that run on a trigger, plus the FieldColumnMapper
 * constants a subclass lists in its ObjectTableMapper to persist them. The ITRIGGER mapper saves
 * the trigger in its own table and keeps only an encoded id in the task row; when the row is read,
 * it loads the trigger back by that id. createJSONConfig builds the task's JSON: it first lets the
 * subclass add trigger state through setTriggerState, then writes the shared fields.
 */
package com.fr.schedule.task;

import com.fr.base.Parameter;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.FCValueMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.trigger.CalendarITrigger;
import com.fr.fs.schedule.trigger.CronExpressionITrigger;
import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.fs.schedule.trigger.SimpleITrigger;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.util.TaskConfig;
import com.fr.stable.StableUtils;
import com.fr.web.platform.TransmitParameters;

import java.io.Serializable;
import java.sql.Types;

public abstract class ItriggerTask implements Cloneable, Serializable {

	/**
	 * The id is -1 until setId is called, and the TaskConfig constructor leaves it unchanged.
	 */
	private long id = -1;
	private String name;
	private String description;
	private int counts;
	private String repeatTime = "0";
	private String repeatTimes = "0";
	private ITrigger iTrigger;
	private TransmitParameters taskParameters;

	/**
	 * Primary key mapper for field id to column id; SAPSynTask lists it first in its mapper array.
	 */
	protected static final FieldColumnMapper ID = new PrimaryKeyFCMapper("id",
			Types.INTEGER, "id", new ColumnSize(20), false, true);

	protected static final FieldColumnMapper NAME = new CommonFieldColumnMapper(
			"name", Types.VARCHAR, new ColumnSize(255));

	protected static final FieldColumnMapper DES = new CommonFieldColumnMapper(
			"description", Types.VARCHAR, new ColumnSize(255));

	protected static final FieldColumnMapper REPEATTIME = new CommonFieldColumnMapper(
			"repeatTime", Types.VARCHAR, new ColumnSize(20));

	protected static final FieldColumnMapper REPEATTIMES = new CommonFieldColumnMapper(
			"repeatTimes", Types.VARCHAR, new ColumnSize(20));

	protected static final FieldColumnMapper COUNTS = new CommonFieldColumnMapper(
			"counts", Types.INTEGER, new ColumnSize(5));

	// The stored trigger id is the trigger type prefix followed by the trigger's own id
	protected static final FieldColumnMapper ITRIGGER = new CompatiableIDFCMapper(
			ITrigger.class, "iTrigger", Types.INTEGER, "itriggerId",
			new ColumnSize(20), true, new FCValueMapper() {

				// Decodes the stored number by its first digit: 1 loads OnceITrigger, 2
				// SimpleITrigger, 3 CalendarITrigger and 4 CronExpressionITrigger, and the
				// remaining digits are that trigger's id. For example, 215 loads SimpleITrigger
				// 15.
				public Object value2Field(Object value) {
					long id = ((Number) value).longValue();
					String str = String.valueOf(id);
					if (str.length() > 0 && str.charAt(0) == '1') {
						id = Long.parseLong(str.substring(1));
						return ScheduleContext.createDAOSession().load(
								OnceITrigger.class, id);
					} else if (str.length() > 0 && str.charAt(0) == '2') {
						id = Long.parseLong(str.substring(1));
						return ScheduleContext.createDAOSession().load(
								SimpleITrigger.class, id);
					} else if (str.length() > 0 && str.charAt(0) == '3') {
						id = Long.parseLong(str.substring(1));
						return ScheduleContext.createDAOSession().load(
								CalendarITrigger.class, id);
					} else if (str.length() > 0 && str.charAt(0) == '4') {
						id = Long.parseLong(str.substring(1));
						return ScheduleContext.createDAOSession().load(
								CronExpressionITrigger.class, id);
					}
					// Any other leading character gives null. That includes the -1 that
					// field2Value writes for a missing trigger, since its first character is '-'.
					return null;
				}

				// Encodes the task's trigger for the itriggerId column, turning a null trigger
				// into -1.
				public Object field2Value(Object obj) {
					if (obj == null) {
						return new Long(-1);
					}
					// The trigger is saved or updated in its own table before its id is read, so
					// writing a task also writes its trigger.
					ScheduleContext.createDAOSession().saveOrUpdate(obj);
					long id = 0;
					try {
						// The id is read reflectively from the private field named id, and any
						// failure is rethrown as a RuntimeException.
						id = ((Number) StableUtils.getPrivateFieldValue(obj,
								"id")).longValue();
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					// Prefix and id are joined as text and parsed back to a number. For example,
					// prefix "3" and id 7 give 37, which value2Field maps to CalendarITrigger 7.
					String itrigger_id = ((ITrigger) obj).getITriggerIdPrefix()
							+ String.valueOf(id);
					return new Long(Long.parseLong(itrigger_id));
				}
			});

	/**
	 * Maps the taskParameters field onto column task_parameters, converting through
	 * TransmitParameters.TRANPARAM_VALUE_MAPPER.
	 */
	protected static final FieldColumnMapper TASKPARAMETERS = new CommonFieldColumnMapper(
			"taskParameters", Types.VARCHAR, "task_parameters", new ColumnSize(
					255), true, TransmitParameters.TRANPARAM_VALUE_MAPPER);

	public ItriggerTask() {

	}

	public ItriggerTask(String name) {
		this.name = name;
	}

	public ItriggerTask(String name, String description) {
		this.name = name;
		this.description = description;
	}
	
	/**
	 * Copies name, description, both repeat settings, trigger and parameters from the config,
	 * while id stays -1 and counts stays 0.
	 */
	public ItriggerTask(TaskConfig taskConfig){
		this.name = taskConfig.getName();
		this.description = taskConfig.getDescription();
		this.repeatTime = taskConfig.getRepeatTime();
		this.repeatTimes = taskConfig.getRepeatTimes();
		this.iTrigger = taskConfig.getiTrigger();
		this.taskParameters = taskConfig.getTaskParameters();
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return this.id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	public void setITrigger(ITrigger iTrigger) {
		this.iTrigger = iTrigger;
	}

	public ITrigger getITrigger() {
		return iTrigger;
	}

	public void setTaskParameters(TransmitParameters taskParameters) {
		this.taskParameters = taskParameters;
	}

	public TransmitParameters getTaskParameters() {
		return taskParameters;
	}

	/**
	 * Returns an empty array rather than null when no parameters are set.
	 */
	public Parameter[] getParametersToArray() {
		return getTaskParameters() == null ? new Parameter[0]
				: getTaskParameters().toArray();
	}

	public String getRepeatTime() {
		return repeatTime;
	}

	public void setRepeatTime(String repeatTime) {
		this.repeatTime = repeatTime;
	}

	public String getRepeatTimes() {
		return repeatTimes;
	}

	public void setRepeatTimes(String repeatTimes) {
		this.repeatTimes = repeatTimes;
	}

	public int getCounts() {
		return counts;
	}

	public void setCounts(int counts) {
		this.counts = counts;
	}

	/**
	 * Writes into the given object and returns it. setTriggerState runs first, followed by id,
	 * name, description, repeatTime and repeatTimes. The trigger's JSON is added only when a
	 * trigger is set, then the parameters as a JSON array; counts is not written.
	 */
	public JSONObject createJSONConfig(JSONObject jo) throws JSONException {
		setTriggerState(jo);
		jo.put("id", getId());
		jo.put("name", getName());
		jo.put("description", getDescription());
		jo.put("repeatTime", repeatTime);
		jo.put("repeatTimes", repeatTimes);
		if (getITrigger() != null) {
			JSONObject iTriggerJSON = getITrigger().createJSONConfig();
			jo.put("iTrigger", iTriggerJSON);
		}
		JSONArray taskParametersJSONA = getTaskParameters().createJSON();
		jo.put("taskParameters", taskParametersJSONA);
		return jo;
	}

	private boolean triggerExist() {
		return (getITrigger() != null && getITrigger().getStartTime() != null && getITrigger()
				.getStartTime().getTime() > System.currentTimeMillis());
	}

	protected abstract void setTriggerState(JSONObject jo) throws JSONException;

	/**
	 * Compares id, name, description, trigger and task parameters; counts, repeatTime and
	 * repeatTimes take no part.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof ItriggerTask)) {
			return false;
		}
		ItriggerTask task = (ItriggerTask) obj;
		return this.id == task.id
				&& ComparatorUtils.equals(name, task.name)
				&& ComparatorUtils.equals(description, task.description)
				&& ComparatorUtils.equals(iTrigger, task.iTrigger)
				&& ComparatorUtils.equals(task.getTaskParameters(), this.getTaskParameters());
	}
}
