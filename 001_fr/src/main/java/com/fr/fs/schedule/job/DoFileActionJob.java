/*
 * Runs a schedule task's output file actions on exported attachments and retries failed sends
 * through Quartz. Report jobs call doFileAction directly. A failure goes to recordError, which for
 * email or FTP errors raises the restart count and, while repeatTimes allows it, calls
 * scheduleFileRestartTask. That method registers a one-shot trigger that later runs this class's
 * execute, which reads the task and attachment list back from the job data map and calls
 * doFileAction again.
 */
package com.fr.fs.schedule.job;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.TemplateWorkBook;
import com.fr.schedule.output.EmailException;
import com.fr.schedule.output.FTPException;
import com.fr.schedule.output.OutputFileAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.third.org.quartz.Job;
import com.fr.third.org.quartz.JobDataMap;
import com.fr.third.org.quartz.JobDetail;
import com.fr.third.org.quartz.JobExecutionContext;
import com.fr.third.org.quartz.JobExecutionException;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.SchedulerException;
import com.fr.third.org.quartz.Trigger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * QUARTZ的JOB
 * 用于restart方式执行 FileAction
 *
 */
public class DoFileActionJob implements Job{
    private static FRLogger log = FRLogger.getLogger();
    public void execute(JobExecutionContext context) throws JobExecutionException {
        // The "__restarttask__" and "__attachlist__" keys must match those stored by
        // scheduleFileRestartTask.
        JobDataMap jobDataMap = context.getMergedJobDataMap();
        ScheduleTask scheduleTask = (ScheduleTask)jobDataMap.get("__restarttask__");
        List attachFileList = (List)jobDataMap.get("__attachlist__");
        doFileAction(scheduleTask, attachFileList);
    }
    
    public static void doFileAction(ScheduleTask scheduleTask, List attachFileList) {
        ScheduledOutput scheduledOutput = scheduleTask.getScheduledOutput();
        // An empty action list is first synchronised on the output before it is read again below.
        if (scheduledOutput.getOutputFileActionList().size() == 0){
		  	scheduledOutput.synFileActionList();
        }
        ArrayList outputFileActionList = scheduledOutput.getOutputFileActionList() == null ? new ArrayList() :scheduledOutput.getOutputFileActionList();
                      
        boolean failed = false;
        for (int i = 0, len = outputFileActionList.size(); i < len; i++) {
            
            OutputFileAction ofa = (OutputFileAction)outputFileActionList.get(i);
            
            if (ofa == null) continue;  
            
            // Each action picks its own subset of the attachments to handle.
            File[] files = ofa.getFilesToDealWith((File[])attachFileList.toArray(new File[attachFileList.size()]));
            
            try {
                ofa.doFileAction(files);
                
                // Success is logged; the restart count is kept until every action has succeeded.
                int counts = scheduleTask.getCounts();
                // For example, with counts at 2, the success log shows RESTART 2, then counts goes
                // back to 2, so a later failing action in this loop still logs and retries from 2.
                DoFileActionJob.recordSuccess(scheduleTask, null);
                scheduleTask.setCounts(counts);
                
            } catch (Exception e) {
                // One failing action does not stop the rest. Each failure calls recordError, which
                // may schedule its own restart, and a restart reruns every action in the list.
                failed = true;
                DoFileActionJob.recordError(scheduleTask, e, attachFileList, null);    
            }    
        }
        // The count is cleared only when every action in this pass succeeded.
        if (!failed) {
            scheduleTask.setCounts(0);
        }
    }

    
    /**
     * Returns the task's own parameters. When they are empty, it reads the template at the task's
     * reportlet path and returns its parameters.
     */
    private static Parameter[] getTaskTplParameters(ScheduleTask scheduleTask){
        Parameter[] taskParameters = scheduleTask.getParametersToArray();
        
        if (ArrayUtils.isEmpty(taskParameters)) {
            String bookPath = scheduleTask.getReportletPath();
            TemplateWorkBook tpl = null;
			try {
				tpl = TemplateWorkBookIO.readTemplateWorkBook(FRContext
						.getCurrentEnv(), bookPath);
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
            taskParameters = tpl.getParameters();
        }
        return taskParameters;
    }    
  
    
    
    /**
     * Only EmailException and FTPException are logged and retried; other exceptions produce
     * neither. The email branch counts on a clone4Exe copy, so the original task's count is
     * unchanged, while the FTP branch increments the original task. With repeatTimes "3": count
     * 0→1 schedules a retry, and 3→4 stops. A repeatTimes of "0" never retries.
     */
    public static void recordError(ScheduleTask scheduleTask,Exception e, List attachFileList, String username){

        String msg = Inter.getLocText(new String[]{"Attach_File", "Send"}) + ":" + Inter.getLocText("Failed");
                
        if (scheduleTask.getCounts() > 0) {
            msg += ScheduleLogUtils.combineByBrackets("RESTART",Integer.valueOf(scheduleTask.getCounts()));
		}
		if (StringUtils.isNotBlank(username)) {
			msg += ScheduleLogUtils.combineByBrackets("User", username);
        }
		if (e instanceof EmailException) {
			log.scheduleError(scheduleTask.getName(), msg, e, Inter
					.getLocText(new String[] { "Mail", "HJS-Send_Failed" }));
            ScheduleTask cloneTask = null;
            try {
                //复制一份task，为了在计数时不影响到原来的task
                cloneTask = scheduleTask.clone4Exe();
            } catch (CloneNotSupportedException e1) {
                log.error(e1.getMessage());
            }
            //对任务的重发计数是否超过重发次数进行控制
            cloneTask.setCounts(cloneTask.getCounts() + 1);
            if (cloneTask.getCounts() > Integer.parseInt(cloneTask.getRepeatTimes())
                    || Integer.parseInt(cloneTask.getRepeatTimes()) == 0) {
                return;
            }
			scheduleFileRestartTask(cloneTask, attachFileList);
        }else if (e instanceof FTPException) {
			log.scheduleError(scheduleTask.getName(), msg, e, "FTP"
					+ Inter.getLocText(new String[] {"Upload", "Failed" }));
            scheduleTask.setCounts(scheduleTask.getCounts() + 1);
            //对任务的重发计数是否超过重发次数进行控制
            if (scheduleTask.getCounts() > Integer.parseInt(scheduleTask.getRepeatTimes())
                    || Integer.parseInt(scheduleTask.getRepeatTimes()) == 0) {
                return;
            }
			scheduleFileRestartTask(scheduleTask, attachFileList);
        }
     
    }
    
    public static void recordSuccess(ScheduleTask scheduleTask, String username){
		String msg = Inter.getLocText(new String[] { "Attach_File", "Send" })
				+ ":" + Inter.getLocText("Successfully");

        if (scheduleTask.getCounts() > 0) {
            msg += ScheduleLogUtils.combineByBrackets("RESTART",Integer.valueOf(scheduleTask.getCounts()));
        }
        if (StringUtils.isNotBlank(username)) {
            msg += ScheduleLogUtils.combineByBrackets("User", username);
        }
        
        log.scheduleInfo(scheduleTask.getName(), msg); 

        // A logged success always clears the restart count.
        scheduleTask.setCounts(0);
    }

    public static void scheduleFileRestartTask(ScheduleTask task, List attachFileList) {
               
        // repeatTime is in minutes: "5" gives 5 * 60 * 1000 = 300000 ms after now.
        int delay = Integer.parseInt(task.getRepeatTime()) * 60 * 1000;
        OnceITrigger onceItrigger = new OnceITrigger();
        onceItrigger.setStartType(2L);
        // The one-shot trigger takes the id of the task's own trigger.
        onceItrigger.setId(task.getITrigger().getId());
        onceItrigger.setStartTime(new Date(new Date().getTime() + delay));
        // A random suffix gives each restart job a distinct name inside the "FileActionRestart"
        // group.
        JobDetail jobDetail = new JobDetail(task.getName() + Math.random() * 10000, "FileActionRestart", DoFileActionJob.class);
        jobDetail.getJobDataMap().put("__restarttask__", task);
        jobDetail.getJobDataMap().put("__attachlist__", attachFileList);
        
        Trigger trigger = onceItrigger.createTrigger();
            
        //防止重复
        trigger.setName(trigger.getName() + "_FileRestart_" + Math.random());
        // The trigger is bound to the job by name and group so Quartz runs execute with the task
        // and list stored above.
        trigger.setJobName(jobDetail.getName());
        trigger.setJobGroup(jobDetail.getGroup());
        
        Scheduler scheduler = ScheduleContext.getScheduler();
        try {
            // A SchedulerException is only logged, so that retry is dropped.
            scheduler.scheduleJob(jobDetail, trigger);
        } catch (SchedulerException e) {
            ScheduleLogUtils.error(e);
        }
    }

}
