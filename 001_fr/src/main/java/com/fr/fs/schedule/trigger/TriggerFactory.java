/*
 * Maps a trigger type code or trigger name to a new, unconfigured ITrigger of the matching
 * subclass, for one of four kinds: once, simple, calendar and cron expression. A code or name
 * matching none of them returns null, so callers must check for null before use.
 */
package com.fr.fs.schedule.trigger;

import com.fr.general.ComparatorUtils;

public class TriggerFactory {

	/**
	 * 得到触发器方式对应的ITrigger对象
	 */
	public static ITrigger createTrigger(int type){
		if(type == OnceITrigger.TYPE){
			return new OnceITrigger();
		}else if(type == SimpleITrigger.TYPE){
			return new SimpleITrigger();
		}else if(type == CalendarITrigger.TYPE){
			return new CalendarITrigger();
		}else if(type == CronExpressionITrigger.TYPE){
			return new CronExpressionITrigger();
		}
		return null;
	}
	
	public static ITrigger createTriggerByName(String triggerName){
		if(ComparatorUtils.equals(triggerName, "once")){
			return new OnceITrigger();
		}else if(ComparatorUtils.equals(triggerName, SimpleITrigger.NAME)){
			return new SimpleITrigger();
		}else if(ComparatorUtils.equals(triggerName, "calendar")){
			return new CalendarITrigger();
		}else if(ComparatorUtils.equals(triggerName, "cronexpression")){
			return new CronExpressionITrigger();
		}
		
		return null;
	}
}
