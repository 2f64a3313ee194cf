/*
 * Runs a scheduled SAP synchronization task as a Quartz job. It loads the task from a restart
 * entry or the DAO session and looks up every named transfer, stopping if any lookup fails. It
 * then evaluates formula parameters with $date set to the scheduled fire time and runs all
 * transfers together through PCSE.executeTransfer. Success resets the task's restart count, while
 * a transfer failure logs and reschedules through SAPSynManager after the repeat time in minutes.
 */
package com.fr.fs.schedule.job;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.data.impl.sap.SAPTransfer;
import com.fr.data.impl.sap.SAPTransferManager;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.schedule.entry.SAPSynManager;
import com.fr.schedule.task.SAPSynTask;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.script.Calculator;
import com.fr.third.org.quartz.Job;
import com.fr.third.org.quartz.JobDataMap;
import com.fr.third.org.quartz.JobExecutionContext;
import com.fr.third.org.quartz.JobExecutionException;
import com.fr.transfer.cal.PCSE;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SAPSynJob implements Job {
	private FRLogger log = FRLogger.getLogger();
	
	public void execute(JobExecutionContext context) throws JobExecutionException {
		SAPSynTask scheduleTask = null;
		try {
			Date scheduledFireTime = context.getScheduledFireTime();
			
			JobDataMap jobDataMap = context.getMergedJobDataMap();
			
			long taskID = jobDataMap.getLong("__task__");   
			
			// A restart passes the task object itself in the data map, so it is used instead of
			// reloading by ID.
			if(jobDataMap.get("__restarttask__") != null) {
				scheduleTask = (SAPSynTask)jobDataMap.get("__restarttask__");
			} else {
				scheduleTask = (SAPSynTask) ScheduleContext
						.createDAOSession().load(SAPSynTask.class, taskID);
			}
			
			if(scheduleTask == null){
				return;
			}
						
			String[] names = scheduleTask.getTransferNames();
			if(names == null) {
				log.error("[Schedule] SAPSynJob : Transfer Names is Null...");
				return;
			}
			
			// Every transfer is resolved before any runs, so one unknown name stops the whole
			// task.
			SAPTransfer[] transfers = new SAPTransfer[names.length];
			int len = names.length;
			for(int i = 0; i < len; i++) {
				transfers[i] = SAPTransferManager.getInstance().getSAPTransfer(names[i]);
				if(transfers[i] == null) {
					log.error("[Schedule] SAPSynJob : The transfer "+ names[i] +" can not found...");
					return;
				}
			}
			
			log.info("[Schedule] The SAP Syn Task '" + scheduleTask.getName() + "' of " + showNames(names) + " starts!");
			executeTransfer(scheduleTask, transfers, scheduledFireTime);
			
		}catch (RuntimeException e) {
			ScheduleLogUtils.error(e);
			throw e;
		}catch(Exception e) {
			ScheduleLogUtils.error(e);
		}
		
	}
	
	
	
	/**
	 * Joins names with commas for the start log, e.g. {"a","b"} gives "a,b".
	 */
	private String showNames(String[] names) {
		StringBuffer sb = new StringBuffer();
		int len = names.length;
        for (int i = 0; i < len; i++) {
            if (i > 0) {
            	sb.append(",");
            }
            sb.append(names[i]);
        }
        return sb.toString();
	}

	private void executeTransfer(SAPSynTask task, SAPTransfer[] transfers, Date scheduledFireTime) {
		Calculator cal = initCalculator(scheduledFireTime);
		Parameter[] params = task.getParametersToArray();
		Map map = new HashMap();
		int len = params.length;
		for(int i = 0; i < len; i++) {
			Parameter p = params[i];
			Object value = p.getValue();
			// A formula parameter that fails to evaluate stops the task here without rescheduling,
			// unlike a transfer failure.
			if(p.getValue() instanceof Formula) {
				try {
					value = cal.evalValue((Formula)value);
				} catch(Exception e) {
					log.error("[Schedule] The SAP Syn Task '" + task.getName() +"'s parameter(" + p.getName() + ") cal error, task stop : " + e.getMessage(), e);
					return;
				}
			}
			map.put(p.getName(), value);
		}
		
		try {
			PCSE.executeTransfer(transfers, map);
			String msg = Inter.getLocText("Trans_SUCCESS");
			if(task.getCounts() > 0) {
				msg += ScheduleLogUtils.combineByBrackets("RESTART", task.getCounts());
			}
			log.sapSynInfo(task.getName(), msg);
			// Resetting counts after success means a later failure message carries no restart
			// suffix until the task is retried again.
			task.setCounts(0);
			log.info("[Schedule] The SAP Syn Task '" + task.getName() + "' has finished!");
		}catch (Exception e) {
			String msg = Inter.getLocText("Trans_FAILED");
			if(task.getCounts() > 0) {
				msg += ScheduleLogUtils.combineByBrackets("RESTART", task.getCounts());
			}
			log.sapSynError(task.getName(), msg, e);
			// The repeat time is in minutes, e.g. "10" gives 600000 ms; a non-numeric value throws
			// NumberFormatException out of this catch.
			SAPSynManager.reStartTask(task, Integer.parseInt(task.getRepeatTime())*60*1000);
			ScheduleLogUtils.error(e);
		}
		
	}
	
	/**
	 * Binding $date to the scheduled fire time lets parameter formulas compute dates from the
	 * planned run, not the actual start.
	 */
	private Calculator initCalculator(Date scheduledFireTime) {
		Calendar scheduleCalendar = Calendar.getInstance();
		scheduleCalendar.setTimeInMillis(scheduledFireTime.getTime());
		Calculator calculator = Calculator.createCalculator();
		calculator.set("$date", scheduleCalendar.getTime());
		return calculator;
	}
	
}
