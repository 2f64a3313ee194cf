/*
 * Holds a user-supplied Quartz cron expression and persists it with the shared trigger columns
 * plus end time and expression. It also converts the trigger to and from JSON. analyzeJSON builds
 * a new instance, and createJSONConfig writes the same keys back. createTrigger hands the stored
 * expression to a Quartz CronTrigger together with start and end time, time zone and misfire
 * policy.
 */
package com.fr.fs.schedule.trigger;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.general.DateUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.third.org.quartz.CronTrigger;
import com.fr.third.org.quartz.Trigger;

import java.sql.Types;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

public class CronExpressionITrigger extends ITrigger {

	public static final String TABLE_NAME = "fr_cronexpression_itrigger";//表名
	/**
	 * Used as the trigger-name suffix; for example, id 7 gives "trigger_7_4".
	 */
	public static final int TYPE = 4;
	
	public static final String NAME = "cronexpression";
	
	//字段映射
	public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(CronExpressionITrigger.class, 
        new Table(TABLE_NAME),
        (FieldColumnMapper[])ArrayUtils.addAll(
                ITrigger.ITRIGGER_FIELDMAPPER,
                new FieldColumnMapper[]{
                 ITrigger.EndTimeFieldMapper,
                 new CommonFieldColumnMapper("cronExpression", Types.VARCHAR, "cron_expression", new ColumnSize(255), true),
        }));
	 
	/**
	 * Stays "" when the JSON has no cronExpression key.
	 */
	private String cronExpression = "";//cron表达式
	
	private static final long serialVersionUID = 1L;//序列化id

	@Override
	public Trigger createTrigger() {
		// Uses the same naming scheme and group as the other kinds, so two triggers share a name
		// only when both id and TYPE match.
		CronTrigger cronTrigger = new CronTrigger("trigger_" + getId() + "_" + getITriggerIdPrefix(), "ReportJobs");
		
		//设置startTime
        if (this.getStartType() == ITrigger.IMMEDIATE) {
            //马上执行不设置startTime
        } else if (this.getStartType() == ITrigger.ON && getStartTime() != null) {
            cronTrigger.setStartTime(getStartTime());//设置开始时间
        } else {
            // Refused when start type is ON without a start time, or is neither IMMEDIATE nor ON;
            // the message includes the expression.
            throw new IllegalStateException("When build the cronExpression, The statemenet is illegal:" + this.cronExpression);
        }
        
        //设置endTime
        if (this.getEndTime() != null) {
            cronTrigger.setEndTime(getEndTime());//设置结束时间
        }
        
        try {
            // The expression is used as given; an invalid one, or the default "", makes the
            // build fail.
            cronTrigger.setCronExpression(this.cronExpression);
        } catch (ParseException e) {
            // The parse error is wrapped with its cause and thrown without being logged here, and
            // it carries the offending expression in the message.
            throw new IllegalStateException("When build the cronExpression, The expression is illegal:" + this.cronExpression, e);
        }
        cronTrigger.setTimeZone(TimeZone.getTimeZone(getTimeZoneID()));//远程时区
        // Missed firings are skipped, and the trigger waits for its next scheduled time.
        cronTrigger.setMisfireInstruction(CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING);
        
		return cronTrigger;
	}
	
	public int getITriggerIdPrefix() {
		return TYPE;
	}
	
	/**
	 * 返回cron表达式
	 * @return cron表达式
	 */
	public String getCroExpression() {
		return this.cronExpression;
	}
	
	/**
	 * 设置cron表达式
	 * @param croExpression  cron表达式
	 */
	public void setCroExpression(String croExpression) {
		this.cronExpression = croExpression;
	}

	@Override
	public ITrigger analyzeJSON(JSONObject cronExpressionITriggerJSON) {
		try {
			CronExpressionITrigger cronExpressionITrigger = null;
			//1、startType
			long startType = cronExpressionITriggerJSON.getLong("startType");
			 //2、startTime
			Date startTime = null;
			// The start time is parsed before the instance exists; a parse failure is logged and
			// leaves startTime null, which createTrigger then rejects for start type ON.
			if (startType == ITrigger.ON) {//设置startTime
	            String startTimeString = cronExpressionITriggerJSON.getString("startTime");
	            try {
	                startTime = DateUtils.DATETIMEFORMAT2.parse(startTimeString);
	            } catch (ParseException e) {
	                FRContext.getLogger().error(e.getMessage(), e);
	            }
			}
            
            //3、设置startType和startTime
			cronExpressionITrigger = new CronExpressionITrigger();
			cronExpressionITrigger.setStartType(startType);
			cronExpressionITrigger.setStartTime(startTime);
            
            //4、设置id
            if (cronExpressionITriggerJSON.has("id")) {
            	cronExpressionITrigger.setId(cronExpressionITriggerJSON.getLong("id"));
            }
            
            // 5、设置CroExpression
            if(cronExpressionITriggerJSON.has("cronExpression")){
            	// Stored without validation; the expression is only parsed when createTrigger
            	// runs.
            	cronExpressionITrigger.setCroExpression(cronExpressionITriggerJSON.getString("cronExpression"));
            }
            
            //6、设置endTime
            if (cronExpressionITriggerJSON.has("endTime")) {
                try {
                    // A bad end time makes the whole result null, whereas a bad start time does
                    // not.
                    cronExpressionITrigger.setEndTime(DateUtils.DATETIMEFORMAT2.parse(cronExpressionITriggerJSON.getString("endTime")));
                } catch (ParseException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                    return null;
                }
            }
			
			return cronExpressionITrigger;
		} catch (JSONException e) {
			// A missing startType key ends up here and yields null.
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return null;
	}

	@Override
	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = super.createJSONConfig();
		
		jo.put("recurrenceType", NAME);
		
		//设置endTime
        if (this.getEndTime() != null) {
            Date endTime = this.getEndTime();
            String endTimeString = DateUtils.DATETIMEFORMAT2.format(endTime);
            jo.put("endTime", endTimeString);
        }
        
        //设置cronExpression
        jo.put("cronExpression", this.cronExpression);
		
		return jo;
	}
}
