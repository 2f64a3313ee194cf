/*
 * Models a recurring schedule made of a minute, an hour, a day-selection mode and a month list. It
 * stores that schedule through a table mapper, converts it to and from JSON, and turns it into a
 * Quartz cron trigger. analyzeJSON builds a fresh instance from a JSON object, and
 * createJSONConfig writes the same keys back. createTrigger assembles a six-field cron expression
 * from the stored fields. dayType decides which of weekDays or monthDays is read, written and
 * placed in the expression, while the other keeps its default "*".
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
import com.fr.third.org.quartz.CronTrigger;
import com.fr.third.org.quartz.Trigger;

import java.sql.Types;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

public class CalendarITrigger extends ITrigger {
	public static final String TABLE_NAME = "fr_calendar_itrigger";//表名
	public static final int TYPE = 3;
	
	/**
	 * Values of dayType: EVERY_DAY fires on every day of the selected months, WEEK_DAYS puts
	 * weekDays in the day-of-week field, and MONTH_DAYS puts monthDays in the day-of-month field.
	 */
	public static final int EVERY_DAY = 1;
	public static final int WEEK_DAYS = 2;
	public static final int MONTH_DAYS = 3;
	
	public static final String NAME = "calendar";
	/**
	 * Cron wildcard and the default for weekDays, monthDays and months, so an unset list matches
	 * every value.
	 */
	public static final String ALL = "*";
	
	//字段映射
	public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(CalendarITrigger.class, 
        new Table(TABLE_NAME),
        (FieldColumnMapper[])ArrayUtils.addAll(
        		ITrigger.ITRIGGER_FIELDMAPPER,
                new FieldColumnMapper[]{
        		 ITrigger.EndTimeFieldMapper,
                 new CommonFieldColumnMapper("minutes", Types.INTEGER, "minutes", new ColumnSize(10), true),
                 new CommonFieldColumnMapper("hours", Types.INTEGER, "hours", new ColumnSize(10), true),
                 new CommonFieldColumnMapper("dayType", Types.INTEGER, "day_type", new ColumnSize(10), true),
                 new CommonFieldColumnMapper("weekDays", Types.VARCHAR, "week_days", new ColumnSize(255), true),
                 new CommonFieldColumnMapper("monthDays", Types.VARCHAR, "month_days", new ColumnSize(255), true),
                 new CommonFieldColumnMapper("months", Types.VARCHAR, "months", new ColumnSize(255), true),
        }));
	 
	private static final long serialVersionUID = 1L;
	
	/**
	 * Minute and hour are copied verbatim into the cron minute and hour fields; nothing checks
	 * their range here, so an out-of-range value only fails when createTrigger parses the
	 * expression.
	 */
	private long minutes = 0;
	private long hours = 0;
	private long dayType = EVERY_DAY;
	private String weekDays = ALL;
	private String monthDays = ALL;
	private String months = ALL;

	@Override
	public ITrigger analyzeJSON(JSONObject calendarITriggerJSON) {
		// A missing required key (startType, dayType, minutes, hours or months) raises
		// JSONException, which is logged below and makes the result null.
		try {
			CalendarITrigger calendarITrigger = null;
			//1、startType
			long startType = calendarITriggerJSON.getLong("startType");
			//设置startType
			calendarITrigger = new CalendarITrigger();
			calendarITrigger.setStartType(startType);
			
			//2、startTime
			if (startType == ITrigger.ON) {//设置startTime
				// A start time that fails to parse is only logged and startTime stays null, so a
				// later createTrigger with start type ON throws IllegalStateException.
				String startTimeString = calendarITriggerJSON.getString("startTime");
				try {
					Date startTime = DateUtils.DATETIMEFORMAT2.parse(startTimeString);
					calendarITrigger.setStartTime(startTime);
				} catch (ParseException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
			
			//3、endTime
			if (calendarITriggerJSON.has("endTime")) {//设置endTime
	            // Unlike the start time, an unparsable end time rejects the whole object by
	            // returning null.
	            String endTimeString = calendarITriggerJSON.getString("endTime");
	            try {
	                Date endTime = DateUtils.DATETIMEFORMAT2.parse(endTimeString);
	                calendarITrigger.setEndTime(endTime);
	            } catch (ParseException e) {
	            	FRContext.getLogger().error(e.getMessage(), e);
	            	return null;
	            }
        	}
			
			//4、dayType
			long dayType = calendarITriggerJSON.getLong("dayType");
            calendarITrigger.setDayType(dayType);
            
            //5、minutes
            long minutes = calendarITriggerJSON.getLong("minutes");
            calendarITrigger.setMinutes(minutes);
            
            //6、hours
            long hours = calendarITriggerJSON.getLong("hours");
            calendarITrigger.setHours(hours);
            
            //7、months
            String months = calendarITriggerJSON.getString("months");
            calendarITrigger.setMonths(months);
            
            //8、weekdays
            if (dayType == WEEK_DAYS) {
                // Only the list that matches dayType is read; the other stays "*", and
                // createTrigger ignores it for this dayType.
                String weekDays = calendarITriggerJSON.getString("weekDays");
                calendarITrigger.setWeekDays(weekDays);
            } else if (dayType == MONTH_DAYS) {
                String monthDays = calendarITriggerJSON.getString("monthDays");
                calendarITrigger.setMonthDays(monthDays);
            }
            
            //9、id
            if (calendarITriggerJSON.has("id")) {//设置id
                // Without an id key the trigger keeps the default id of -1.
                calendarITrigger.setId(calendarITriggerJSON.getLong("id"));
            }
			
			return calendarITrigger;
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return null;
	}

	@Override
	public JSONObject createJSONConfig() throws JSONException {
		// Starts from the base keys (id, startType and an optional startTime) and adds the keys
		// analyzeJSON reads, so the output parses back into a trigger this class's equals accepts;
		// the time zone is not written.
		JSONObject jo = super.createJSONConfig();
		
		jo.put("recurrenceType", NAME);
		
		//设置endTime
        if (this.getEndTime() != null) {
            Date endTime = this.getEndTime();
            String endTimeString = DateUtils.DATETIMEFORMAT2.format(endTime);
            jo.put("endTime", endTimeString);
        }
        
        //设置minutes
        long minutes = getMinutes();
        jo.put("minutes", minutes);
        
        //设置hours
        long hours = getHours();
        jo.put("hours", hours);
        
        //设置dayType
        long dayType = getDayType();
        jo.put("dayType", dayType);
        if (dayType == WEEK_DAYS) {
            jo.put("weekDays", getWeekDays());
        } else if (dayType == MONTH_DAYS) {
            jo.put("monthDays", getMonthDays());
        }
        
        //设置months
        jo.put("months", getMonths());
		
		return jo;
	}
	
	public Trigger createTrigger() {
		// The name is "trigger_", then the id, "_" and TYPE, in group "ReportJobs"; for id 12 this
		// gives "trigger_12_3", and the TYPE suffix keeps different trigger kinds with the same id
		// apart.
		CronTrigger cronTrigger = new CronTrigger("trigger_" + getId() + "_" + getITriggerIdPrefix(), "ReportJobs");
		
		//设置startTime
        if (getStartType() == ITrigger.IMMEDIATE) {
            //马上执行不设置startTime
        } else if (getStartType() == ITrigger.ON && getStartTime() != null) {
            cronTrigger.setStartTime(getStartTime());//设置开始时间
        } else {
            // Refused when start type is ON without a start time, or is neither IMMEDIATE nor ON.
            throw new IllegalStateException("The statemenet is illegal.");
        }
        
      //设置endTime
        if (getEndTime() != null) {
            cronTrigger.setEndTime(getEndTime());//设置结束时间
        }
        
        //设置每日定时任务表达式
        StringBuffer buffer = new StringBuffer();
        // The fields are seconds, minutes, hours, day of month, month and day of week, and seconds
        // is fixed at 0.
        buffer.append('0').append(' ');
        buffer.append(getMinutes()).append(' ');
        buffer.append(getHours()).append(' ');
        
        // Any other dayType leaves the expression ending after the hours field; the ParseException
        // below is logged and rethrown as an IllegalStateException.
        if (getDayType() == EVERY_DAY) {//表示每天
            // Example: minutes 30, hours 8 and months "*" give "0 30 8 * * ?". Quartz needs "?" in
            // one of day of month and day of week, so each branch puts "?" in the field it does
            // not use.
            buffer.append('*').append(' ');
            buffer.append(getMonths()).append(' ');
            buffer.append('?');
        } else if (getDayType() == WEEK_DAYS) {//周几
            buffer.append('?').append(' ');
            buffer.append(getMonths()).append(' ');
            // Example: weekDays "2,6" with months "1,7" gives "0 30 8 ? 1,7 2,6".
            buffer.append(getWeekDays());
        } else if (getDayType() == MONTH_DAYS) {//几号
            // The day-of-month list uses 32 for the last day of the month, rewritten as Quartz's
            // "L". For example, monthDays "1,32" becomes "1,L", giving "0 30 8 1,L * ?". Every
            // occurrence of the text "32" is replaced.
            buffer.append(getMonthDays().replace("32", "L")).append(' ');
            buffer.append(getMonths()).append(' ');
            buffer.append('?');
        }
        
        // A bad expression is logged and thrown, so callers never get a trigger whose expression
        // was never set.
        try {
            cronTrigger.setCronExpression(buffer.toString());
        } catch (ParseException e) {
        	FRContext.getLogger().error(e.getMessage(), e);
        	throw new IllegalStateException(e.getMessage(), e);
        }
        
        // Fire times are computed in the stored time zone ID, which defaults to the JVM zone;
        // TimeZone.getTimeZone turns an unknown ID into GMT.
        cronTrigger.setTimeZone(TimeZone.getTimeZone(getTimeZoneID()));//远程时区
        // Firings missed while the scheduler could not run them are skipped rather than run late,
        // and the trigger moves on to its next scheduled time.
        cronTrigger.setMisfireInstruction(CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING);
        
		return cronTrigger;
	}
	
	/**
	 * Returns TYPE, the last part of the Quartz trigger name.
	 */
	public int getITriggerIdPrefix() {
		return TYPE;
	}
	
	public void setMinutes(long minutes) {
        this.minutes = minutes;
    }

    public long getMinutes() {
        return this.minutes;
    }

    public void setHours(long hours) {
        this.hours = hours;
    }

    public long getHours() {
        return this.hours;
    }

    public void setDayType(long dayType) {
        this.dayType = dayType;
    }

    public long getDayType() {
        return this.dayType;
    }

    public void setWeekDays(String weekDays) {
        this.weekDays = weekDays;
    }

    public String getWeekDays() {
        return this.weekDays;
    }

    public void setMonthDays(String monthDays) {
        this.monthDays = monthDays;
    }

    public String getMonthDays() {
        return this.monthDays;
    }

    public void setMonths(String months) {
        this.months = months;
    }

    public String getMonths() {
        return this.months;
    }
    
    @Override
    public boolean equals(Object obj) {
        // Only the end time and the schedule fields are compared; id, version, start type, start
        // time and time zone take no part, because the base equals is not called.
        if (!(obj instanceof CalendarITrigger)) {
            return false;
        }
        CalendarITrigger calendarITrigger = (CalendarITrigger) obj;
        return (ComparatorUtils.equals(getEndTime(), calendarITrigger.getEndTime())
                && getMinutes() == calendarITrigger.getMinutes()
                && getHours() == calendarITrigger.getHours()
                && getDayType() == calendarITrigger.getDayType()
                && ComparatorUtils.equals(getWeekDays(), calendarITrigger.getWeekDays())
                && ComparatorUtils.equals(getMonthDays(), calendarITrigger.getMonthDays())
                && ComparatorUtils.equals(getMonths(), calendarITrigger.getMonths()));
    }
}
