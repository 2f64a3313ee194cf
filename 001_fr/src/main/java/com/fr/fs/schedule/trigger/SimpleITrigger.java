/*
 * Describes a schedule that fires repeatedly at a fixed interval, is stored in table
 * fr_simple_itrigger and is exchanged as JSON. analyzeJSON builds a new instance from a JSON
 * object, createJSONConfig writes one back, and createTrigger turns the stored fields into a
 * Quartz SimpleTrigger in group ReportJobs. The interval is kept as a count plus a unit code
 * (MINUTES to WEEKS) and is converted to milliseconds only inside createTrigger. The static mapper
 * appends this class's columns to the field mappers inherited from ITrigger.
 */
package com.fr.fs.schedule.trigger;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.third.org.quartz.SimpleTrigger;
import com.fr.third.org.quartz.Trigger;

import java.sql.Types;
import java.text.ParseException;
import java.util.Date;

public class SimpleITrigger extends ITrigger {
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "fr_simple_itrigger";
	/**
	 * getITriggerIdPrefix returns this value, so it becomes the suffix of the Quartz trigger name.
	 * TriggerFactory.createTrigger(int) maps 2 back to this class.
	 */
	public static final int TYPE = 2;
	
	/**
	 * Unit codes are stored in recurrenceIntervalUnit and matched by the switch in createTrigger;
	 * any other code leaves the repeat interval at 0 ms.
	 */
	public static final int MINUTES = 1;
	public static final int HOURS = 2;
	public static final int DAYS = 3;
	public static final int WEEKS = 4;
	public static final String NAME = "simple";

	public static final ObjectTableMapper OBJECT_MAPPER;

	/**
	 * createTrigger passes -1 to Quartz unchanged, where it means repeat without limit.
	 */
	private long repeatCount = -1;
	/**
	 * Together with the unit default below, a new trigger repeats once per day (1 × DAYS).
	 */
	private long recurrenceInterval = 1;
	private long recurrenceIntervalUnit = DAYS;// 默认值

	/**
	 * These conversion factors are used only by createTrigger; timesteps serves both as seconds
	 * per minute and as minutes per hour.
	 */
	private int timesteps = 60;// 一分钟
	private int hoursteps = 24;// 一天
	private int weeksteps = 7;// 一周
	private int thousand = 1000;// 毫秒

	static {
		// The parent mappers come first, followed by repeat_count, the end time mapper,
		// recurrence_interval and recurrence_interval_unit. Each first argument must match a field
		// name with a getter and setter here.
		OBJECT_MAPPER = new ObjectTableMapper(SimpleITrigger.class,
				new Table(TABLE_NAME),
				(FieldColumnMapper[]) ArrayUtils.addAll(ITRIGGER_FIELDMAPPER, new FieldColumnMapper[]{
						new CommonFieldColumnMapper("repeatCount",
								Types.INTEGER, "repeat_count", new ColumnSize(
										5), true),
						EndTimeFieldMapper,
						new CommonFieldColumnMapper("recurrenceInterval",
								Types.INTEGER, "recurrence_interval",
								new ColumnSize(10), true),
						new CommonFieldColumnMapper("recurrenceIntervalUnit",
								Types.INTEGER, "recurrence_interval_unit", new ColumnSize(
										10), true)}));
	}

	/**
	 * startType, recurrenceInterval and recurrenceIntervalUnit are required: if one is missing,
	 * the JSONException is logged and null is returned. A start time that fails to parse is only
	 * logged and left unset; an end time that fails to parse is logged and null is returned.
	 */
	@Override
	public ITrigger analyzeJSON(JSONObject simpleITriggerJSON) {
		try {
			SimpleITrigger simpleITrigger = new SimpleITrigger();
			// 获取启动方式
			long startType = simpleITriggerJSON.getLong("startType");
			simpleITrigger.setStartType(startType);
			// 判断启动方式
			if (startType == ITrigger.ON) {
				String startTimeString = simpleITriggerJSON
						.getString("startTime");
				try {
					Date startTime = DateUtils.DATETIMEFORMAT2
							.parse(startTimeString);
					simpleITrigger.setStartTime(startTime);
				} catch (ParseException e) {
					// The trigger is still returned, with no start time, so a later createTrigger
					// call on it throws IllegalStateException.
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}

			// 获取循环次数
			if (simpleITriggerJSON.has("repeatCount")) {
				long repeatCount = simpleITriggerJSON.getLong("repeatCount");
				simpleITrigger.setRepeatCount(repeatCount);
			}

			// 结束时间
			if (simpleITriggerJSON.has("endTime")) {
				// 结束时间
				String endTimeString = simpleITriggerJSON
						.getString("endTime");
				// 日期格式化
				try {
					Date endTime = DateUtils.DATETIMEFORMAT2
							.parse(endTimeString);
					simpleITrigger.setEndTime(endTime);
				} catch (ParseException e) {
					FRContext.getLogger().error(e.getMessage(), e);
					// A bad start time is only logged, but a bad end time discards the whole
					// trigger.
					return null;
				}
			}

			// 获取循环间隔
			long recurrenceInterval = simpleITriggerJSON.getLong("recurrenceInterval");
			simpleITrigger.setRecurrenceInterval(recurrenceInterval);

			// 获取循环间隔单位
			long recurrenceIntervalUnit = simpleITriggerJSON.getLong("recurrenceIntervalUnit");
			simpleITrigger.setRecurrenceIntervalUnit(recurrenceIntervalUnit);
			
			// The id is optional; if it is absent, no id is set here.
			if (simpleITriggerJSON.has("id")){
				simpleITrigger.setId(simpleITriggerJSON.getLong("id"));
			}

			return simpleITrigger;

		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return null;
	}

	@Override
	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = super.createJSONConfig();
		
		// The literal equals NAME, which TriggerFactory.createTriggerByName maps back to this
		// class.
		jo.put("recurrenceType", "simple");
		
		// 循环次数
		if(getEndTime() == null){
			jo.put("repeatCount", getRepeatCount());
		}else{// 如果结束时间存在，就以设置的结束时间为准
			// 循环结束时间
			Date endTime = getEndTime();

			String endTimeString = DateUtils.DATETIMEFORMAT2
					.format(endTime);
			jo.put("endTime", endTimeString);
		}
		
		// 循环间隔
		jo.put("recurrenceInterval", getRecurrenceInterval());

		// 循环间隔单位
		jo.put("recurrenceIntervalUnit",
				getRecurrenceIntervalUnit());
		
		return jo;
	}
	
	/**
	 * 根据ITrigger对象创建Quartz的Trigger对象
	 * @return Trigger
	 */
	@Override
	public Trigger createTrigger(){
		// 创建QuartzTrigger
		SimpleTrigger simpleTrigger = new SimpleTrigger("trigger_"
				+ getId()
				+ "_"
				+ getITriggerIdPrefix(), "ReportJobs");
		
		//开始运行
		if(getStartType() == ITrigger.IMMEDIATE){
			
		}else if(getStartType() == ITrigger.ON && getStartTime() != null){
			simpleTrigger.setStartTime(getStartTime());
		}else{
			throw new IllegalStateException("The statemenet is illegal.");
		}
		
		// 循环次数
		if(getRepeatCount() > -2){
			simpleTrigger.setRepeatCount((int)getRepeatCount());			
		}
		
		// 结束时间
		if(getEndTime() != null){
			simpleTrigger.setEndTime(getEndTime());						
		}
		
		// 循环间隔
		long repeatInterval = 0;
		// The arithmetic runs in long because getRecurrenceInterval returns long. For example,
		// interval 2 with HOURS gives 2×60×60×1000 = 7,200,000 ms, and 1 with WEEKS gives
		// 7×24×60×60×1000 = 604,800,000 ms.
		switch((int)getRecurrenceIntervalUnit()){
		case MINUTES:
			repeatInterval = getRecurrenceInterval()
					* timesteps * thousand;
			break;
		case HOURS:
			repeatInterval = getRecurrenceInterval()
					* timesteps * timesteps * thousand;
			break;
		case DAYS:
			repeatInterval = getRecurrenceInterval() * hoursteps
					* timesteps * timesteps * thousand;
			break;
		case WEEKS:
			repeatInterval = getRecurrenceInterval() * weeksteps
					* hoursteps * timesteps * timesteps * thousand;
			break;
		}
		
		simpleTrigger.setRepeatInterval(repeatInterval);
		
		// 错过触发时顺延到下一次调度
		simpleTrigger
				.setMisfireInstruction(SimpleTrigger.MISFIRE_INSTRUCTION_RESCHEDULE_NEXT_WITH_EXISTING_COUNT);
		return simpleTrigger;
	}

	@Override
	public int getITriggerIdPrefix() {
		return TYPE;
	}

	public void setRepeatCount(long repeatCount) {
		this.repeatCount = repeatCount;
	}

	public long getRepeatCount() {
		return this.repeatCount;
	}


	public void setRecurrenceInterval(long recurrenceInterval) {
		this.recurrenceInterval = recurrenceInterval;
	}

	public long getRecurrenceInterval() {
		return this.recurrenceInterval;
	}

	public void setRecurrenceIntervalUnit(long recurrenceIntervalUnit) {
		this.recurrenceIntervalUnit = recurrenceIntervalUnit;
	}

	public long getRecurrenceIntervalUnit() {
		return this.recurrenceIntervalUnit;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality ignores id, start type and start time, so two triggers with the same repeat
		// count, end time, interval and unit compare equal.
		if (!(obj instanceof SimpleITrigger)) {
			return false; 
		}
		SimpleITrigger simpleITrigger = (SimpleITrigger) obj;
		return (this.getRepeatCount() == simpleITrigger.getRepeatCount() 
				&& ComparatorUtils.equals(this.getEndTime(), simpleITrigger.getEndTime())
				&& this.getRecurrenceInterval() == simpleITrigger.getRecurrenceInterval()
				&& this.getRecurrenceIntervalUnit() == simpleITrigger.getRecurrenceIntervalUnit());
	}
}
