/*
 * Fires a transition after a set number of days. executeValue checks a value against days.
 * createScheduleTask registers a one-time Quartz job, keyed by the transition name, to fire that
 * many days later, and removeScheduleTask deletes it by the same key. In XML, days is stored as
 * LimitDays.
 */
package com.fr.process.pdl.transition;

import com.fr.base.FRContext;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.general.FRLogger;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.third.org.quartz.JobDetail;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.SchedulerException;
import com.fr.third.org.quartz.Trigger;

import java.util.Date;

public class LimitDayTransition
		extends TriggerTransition
{
	public static String typeName="limitday";
	
	private int days;
	
	public LimitDayTransition()
	{
		
	}

	/**
	 * Parses the string form of obj as an integer; "3" matches days=3, while a non-numeric string
	 * throws NumberFormatException.
	 */
	public boolean executeValue(Object obj)
	{
		if(new Integer(obj.toString()).intValue()==days
				)
		{
			return true;
		}
		return false;
	}
	
	public String getType()
	{
		return "days";
	}
	
	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days=days;
	}
	
	/**
	 * Milliseconds in one day: 86,400 × 1,000 = 86,400,000.
	 */
	private int secondofday=86400*1000;

	/**
	 * Nothing is scheduled without a transition name or when days is below 1. The job's name and
	 * group are both the transition name, so each transition has at most one job. Its data map
	 * carries the transition name and the executor id for TransitionJob.
	 */
	public void createScheduleTask(long processexecutorid)
	{
		if(getTransition()==null||days<1)return;
		
		JobDetail jobDetail=new JobDetail(getTransition(),getTransition(),TransitionJob.class);
		jobDetail.getJobDataMap().put(TransitionJob.NAME, getTransition());
		jobDetail.getJobDataMap().put(TransitionJob.PROCESSEXECUTORID, processexecutorid);
		
		OnceITrigger ot=new OnceITrigger();
		// days*secondofday is long arithmetic. For days=2 the start is now plus 172,800,000 ms.
		ot.setStartTime(new Date(System.currentTimeMillis()+(long)days*secondofday));
		Trigger trigger=ot.createTrigger();
		// Setting the job's name and group on the trigger binds it to this job.
		trigger.setJobName(jobDetail.getName());
		trigger.setJobGroup(jobDetail.getGroup());
		
		try
		{
			// Scheduler errors are logged and not rethrown.
			Scheduler scheduler=ScheduleContext.getScheduler();
			
			Trigger[] triggers=scheduler.getTriggersOfJob(jobDetail.getName(), jobDetail.getGroup());
			if(triggers.length>0)//本流程通过回退而执行,但原有jobDetail并未删除
			{
				scheduler.rescheduleJob(jobDetail.getName(), jobDetail.getGroup(), trigger);
			}
			else//第一次请求
			{
				scheduler.scheduleJob(jobDetail,trigger);
			}
		}catch(SchedulerException e)
		{
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}
	
	/**
	 * Uses the same name-and-group key as createScheduleTask; failures are logged.
	 */
	public void removeScheduleTask()
	{
		Scheduler scheduler=ScheduleContext.getScheduler();
		try
		{
			scheduler.deleteJob(this.getTransition(), this.getTransition());
		}catch(SchedulerException e)
		{
			FRLogger.getLogger().error(e.getMessage());
		}
	}
	
	/**
	 * writeXML 输出XML
	 * @param writer
	 */
	public void writeXML(XMLPrintWriter writer)
	{
		writer.startTAG("TriggerTransition").attr("class",this.getClass().getName());
		
		super.writeXML(writer);
	
		writer.startTAG("LimitDays").textNode(String.valueOf(getDays())).end();
		writer.end();
	}

	/**
	 * 读xml
	 */
	public void readXML(XMLableReader reader)
	{
		super.readXML(reader);
		
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			
			if (tagName.equals("LimitDays")) {
				// The LimitDays content must be an integer string, as it is parsed with new
				// Integer.
				this.setDays((new Integer(reader.getContent())).intValue());//返回TAG之间的字符
			}
		} 
	}

	public void parseJSON(JSONObject jo)
	{
		
	}

	public JSONObject createJSON()
	{
		return null;
	}
}
