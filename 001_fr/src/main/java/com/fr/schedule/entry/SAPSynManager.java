/*
 * Keeps SAPSyn tasks in the DAO store and in the Quartz scheduler. Each task becomes a job in the
 * "SAPSyn" group, named after the task. addOrUpdateTask reads the task from JSON, loads or creates
 * it, saves it and then schedules it; a rename first removes the job under the old name.
 * reStartTask counts each retry and schedules a one-shot copy of the task after a delay, until the
 * repeat limit is reached. stateJob switches a job between paused and running, and delTasks
 * removes the job before the stored row.
 */
package com.fr.schedule.entry;

import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.job.SAPSynJob;
import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.task.SAPSynTask;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.TaskConfig;
import com.fr.third.org.quartz.JobDetail;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.SchedulerException;
import com.fr.third.org.quartz.Trigger;
import com.fr.web.platform.TransmitParameters;

import java.util.Date;
import java.util.List;

public class SAPSynManager {
	
	/**
	 * Every job uses this group, so deleteJob and stateJob can find a task's job from its name
	 * alone.
	 */
	public static final String SAPSYN_GROUP_NAME = "SAPSyn";
	private static FRLogger log = FRLogger.getLogger();	
	
	/**
	 * A task whose JSON config throws is logged and skipped, so the array can be shorter than the
	 * stored list.
	 */
	public static JSONArray getAllTasks() {
		JSONArray tasksJSONA = new JSONArray();		
		List tasksList = ScheduleContext.createDAOSession().list(SAPSynTask.class);
		for (int i = 0; i < tasksList.size(); i ++) {
			SAPSynTask task = (SAPSynTask)tasksList.get(i);
			try {
				JSONObject taskJSON = task.createJSONConfig();
				tasksJSONA.put(taskJSON);
			} catch (JSONException e) {
				ScheduleLogUtils.error(e);
			}	
		}		
		return tasksJSONA;
	}
	
	/**
	 * A missing key makes the getters throw JSONException, which is logged, and nothing is saved
	 * or scheduled; a trigger that cannot be parsed returns silently in the same way.
	 */
	public static void addOrUpdateTask(JSONObject taskJSON) {
		try {
			String name = taskJSON.getString("name");
			// Description is not read from the JSON, so every task saved here gets an empty one.
			String description = "";
			String repeatTime = taskJSON.getString("repeatTime");
			String repeatTimes = taskJSON.getString("repeatTimes");
			
			ITrigger iTrigger = EntryManager.parseITrigger(taskJSON.getJSONObject("iTrigger"));
			if (iTrigger == null) {
				return;
			}
						
			JSONArray taskParametersJSONA = taskJSON.getJSONArray("transmitParameters");
			TransmitParameters taskParameters = TransmitParameters.parseJSON(taskParametersJSONA);
			
			JSONArray tran = taskJSON.getJSONArray("transfers");
			
			SAPSynTask newTask = null;
			ITrigger oldITrigger = null;

			// The presence of "id" decides between editing a stored task and creating a new one.
			if (taskJSON.has("id")) {
				newTask = (SAPSynTask) ScheduleContext.createDAOSession().load(SAPSynTask.class, 
							taskJSON.getLong("id"));
				// The old trigger is captured before it is overwritten, so scheduleTask can
				// reschedule by the old trigger's name and group.
				oldITrigger = newTask.getITrigger();
				// 改名时job的名字变了: 旧的job先删掉, 再按新的名字建立
				if (!ComparatorUtils.equals(newTask.getName(), name)) {
					// This must run before setName, because deleteJob finds the job by the task's
					// current name.
					deleteJob(newTask);
				}
				
				newTask.setName(name);
				newTask.setDescription(description);
				newTask.setITrigger(iTrigger);
				// Resetting counts on every edit restarts the retry budget that reStartTask
				// checks.
				newTask.setCounts(0);
				newTask.setTaskParameters(taskParameters);
				newTask.setRepeatTime(repeatTime);
				newTask.setRepeatTimes(repeatTimes);
				newTask.setTransfers(tran.toString());
			} else {
				TaskConfig taskConfig = new TaskConfig();
				taskConfig.setName(name);
				taskConfig.setDescription(description);
				taskConfig.setiTrigger(iTrigger);
				taskConfig.setTaskParameters(taskParameters);
				taskConfig.setRepeatTime(repeatTime);
				taskConfig.setRepeatTimes(repeatTimes);
				taskConfig.setTransfer(tran.toString());
				
				newTask = new SAPSynTask(taskConfig);
			}
			
			// Saved before scheduling, because scheduleTask copies getId() into the job data.
			ScheduleContext.createDAOSession().saveOrUpdate(newTask);
			scheduleTask(newTask, false, oldITrigger);
		} catch (JSONException e) {
			ScheduleLogUtils.error(e);
		}
	}
	
	/**
	 * Builds the job and binds the task's trigger to it. With isRestart, random suffixes are added
	 * to the job and trigger names so a retry does not clash with the regular job; for example
	 * "Daily" becomes "Daily" plus a double such as "1234.56". If the job already has triggers and
	 * an old trigger is given, that trigger is replaced; otherwise the job is added as new.
	 */
	public static void scheduleTask(SAPSynTask newTask, boolean isRestart, ITrigger oldTrigger) {
		JobDetail jobDetail = new JobDetail(newTask.getName(), SAPSYN_GROUP_NAME, SAPSynJob.class);
		//重试调度时 jobName加上一个随机数
		if (isRestart) {
			jobDetail.setName(jobDetail.getName() + Math.random() * 10000);
		}
		jobDetail.setDescription(newTask.getDescription());
		jobDetail.getJobDataMap().put("__task__", newTask.getId());
		if (isRestart) {
			// A retry carries the clone itself, with its one-shot trigger and raised count, next
			// to the id.
			jobDetail.getJobDataMap().put("__restarttask__", newTask);
		}
		
		ITrigger iTrigger = newTask.getITrigger();
		Trigger trigger = iTrigger.createTrigger();
		if (isRestart) {
			trigger.setName(trigger.getName() + "_Restart_" + Math.random());
		}
		// The trigger is bound to the job after the suffix has been added, so the two names stay
		// in step.
		trigger.setJobName(jobDetail.getName());
		trigger.setJobGroup(jobDetail.getGroup());
		
		Scheduler scheduler = ScheduleContext.getScheduler();
		try {
			Trigger[] triggers = scheduler.getTriggersOfJob(jobDetail.getName(), jobDetail.getGroup());
			if(triggers.length > 0 && oldTrigger != null) { //已有触发器且有旧触发器时重新调度
				scheduler.rescheduleJob(oldTrigger.createTrigger().getName(), oldTrigger.createTrigger().getGroup(), trigger);
			} else { //否则新建调度任务
				scheduler.scheduleJob(jobDetail, trigger);
			}
		} catch (SchedulerException e) {
			// Scheduling failures are only logged, and the saved task stays stored.
			ScheduleLogUtils.error(e);
		}
	}
	
	/**
	 * Takes comma-separated ids, for example "3,7". A non-numeric entry throws
	 * NumberFormatException, and any ids before it have already been deleted.
	 */
	public static void delTasks(String taskIdsString) {
		String[] ids = taskIdsString.split(",");
		for (int i = 0; i < ids.length; i ++) {
			long taskId = Long.parseLong(ids[i]);
			Object task = ScheduleContext.createDAOSession().load(SAPSynTask.class, taskId);
			deleteTask((SAPSynTask) task);
		}
	}

	/**
	 * The job is removed before the row, while the task's name is still at hand.
	 */
	private static void deleteTask(SAPSynTask task) {
		deleteJob(task);
		ScheduleContext.createDAOSession().delete(task);
	}

	private static void deleteJob(SAPSynTask task) {
		Scheduler scheduler = ScheduleContext.getScheduler();
		try {
			scheduler.deleteJob(task.getName(), SAPSYN_GROUP_NAME);
		} catch (SchedulerException e) {
			ScheduleLogUtils.error(e);
		}       
	}

	/**
	 * The count is raised on the passed task, and the clone inherits it. The delay is in
	 * milliseconds because it is added to getTime().
	 */
	public static void reStartTask(SAPSynTask task, long delay) {
		// counts	
		task.setCounts(task.getCounts() + 1);
		
		SAPSynTask cloneTask = null;
		try {
			cloneTask = (SAPSynTask)task.clone();
		} catch (CloneNotSupportedException e) {
			log.error(e.getMessage());
		}
		
		//调度次数大于循环的次数就不在调度
		if(cloneTask.getCounts() > Integer.parseInt(task.getRepeatTimes()) || Integer.parseInt(task.getRepeatTimes()) == 0){
			// Reached when repeatTimes is "0" or the count exceeds it. For example, with "3",
			// counts 1, 2 and 3 are scheduled and count 4 stops here. A non-numeric value throws
			// NumberFormatException.
			return;
		}
		
		//构建一个OnceITrigger
		OnceITrigger onceItrigger = new OnceITrigger();
		onceItrigger.setStartType(2L);
		// The one-shot trigger reuses the id of the task's own trigger.
		onceItrigger.setId(task.getITrigger().getId());
		// A delay of 60000 starts the retry one minute from now.
		onceItrigger.setStartTime(new Date(new Date().getTime() + delay));
		// Only the clone gets the one-shot trigger; the passed task keeps its own.
		cloneTask.setITrigger(onceItrigger);
		//调度
		scheduleTask(cloneTask, true, onceItrigger);
	}
	
	/**
	 * Returns WAITSTATE without touching the scheduler while the trigger's start time is still
	 * ahead. Otherwise it pauses the job if its first trigger is normal, resumes it if not, and
	 * returns the new state. It returns -1 when the job has no triggers or a SchedulerException
	 * occurs.
	 */
	public static int stateJob(long taskId){
		int state = -1;
		Scheduler scheduler = ScheduleContext.getScheduler();
		SAPSynTask task = (SAPSynTask)ScheduleContext.createDAOSession().load(SAPSynTask.class, taskId);
		
		if(task.getITrigger().getStartTime() != null && task.getITrigger().getStartTime().getTime() > System.currentTimeMillis()){
			return ITrigger.WAITSTATE;
		}
		
		try {
			Trigger[] triggers = scheduler.getTriggersOfJob(task.getName(), SAPSYN_GROUP_NAME);
			if(triggers.length > 0){
				// Only the first trigger's state is read, but pause and resume act on the whole
				// job.
				Trigger trigger = triggers[0];
				
				state = scheduler.getTriggerState(trigger.getName(), trigger.getGroup());
				if(state == Trigger.STATE_NORMAL){
					scheduler.pauseJob(trigger.getJobName(), trigger.getJobGroup());
				} else {
					scheduler.resumeJob(trigger.getJobName(), trigger.getJobGroup());
				}
				state = scheduler.getTriggerState(trigger.getName(), trigger.getGroup());
			}
		} catch (SchedulerException e) {
			ScheduleLogUtils.error(e);
		}
		
		return state;
	}
}
