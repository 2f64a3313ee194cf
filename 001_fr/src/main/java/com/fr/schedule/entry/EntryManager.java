/*
 * Manages report schedule tasks by pairing each stored ScheduleTask with a Quartz job and trigger.
 * Incoming JSON is parsed into a task; addTask or updateTask saves it through a ScheduleContext
 * DAO session and then calls scheduleTask. scheduleTask registers a job named by the task name and
 * grouped by its reportlet path. deleteJob, stateJob and updateTask find the job by that same name
 * and group pair. reStartTask schedules extra one-time runs under randomized names, up to the
 * task's repeatTimes limit. A task whose JSON cannot be converted is logged and skipped while
 * building task lists.
 */
package com.fr.schedule.entry;

import com.fr.fs.dao.ReportletEntryDAO;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.schedule.job.AnalyReportletJob;
import com.fr.fs.schedule.job.ViewReportletJob;
import com.fr.fs.schedule.job.WriteReportletJob;
import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.fs.schedule.trigger.TriggerFactory;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleConstants;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.TaskConfig;
import com.fr.third.org.quartz.JobDetail;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.SchedulerException;
import com.fr.third.org.quartz.Trigger;
import com.fr.web.platform.TransmitParameters;

import java.util.Date;
import java.util.List;

public class EntryManager {

    private static FRLogger log = FRLogger.getLogger();

    /* reportlet ID的任务json array: 任务按模板路径记着所属的报表. */
    public static JSONArray getTasks(long reportletId) throws Exception {
        JSONArray tasksJSONA = new JSONArray();
        // Tasks hold the template path, not the entry id, so the entry is loaded first to get its
        // webletPath for the query.
        ReportletEntry entry = ReportletEntryDAO.getInstance().findByID(reportletId);
        List tasksList = ScheduleContext.createDAOSession().listByFieldValue(ScheduleTask.class, "reportletPath",
                entry.getWebletPath());
        ScheduleTask task;
        JSONObject taskJSON;
        for (int i = 0; i < tasksList.size(); i++) {
            task = (ScheduleTask) (tasksList.get(i));
            // A task whose JSON conversion fails is logged and left out, so one bad task does not
            // empty the returned array.
            try {
                taskJSON = task.createJSONConfig();
                tasksJSONA.put(taskJSON);
            } catch (JSONException e) {
                ScheduleLogUtils.error(e);
            }
        }
        return tasksJSONA;
    }

    /* 数据库里面所有的任务json array. */
    public static JSONArray getAllTasks() {
        JSONArray tasksJSONA = new JSONArray();
        List tasksList = ScheduleContext.createDAOSession().list(ScheduleTask.class);
        ScheduleTask task;
        JSONObject taskJSON;
        for (int i = 0; i < tasksList.size(); i++) {
            task = (ScheduleTask) (tasksList.get(i));
            // Same per-task error handling as in getTasks, applied to every stored task.
            try {
                taskJSON = task.createJSONConfig();
                tasksJSONA.put(taskJSON);
            } catch (JSONException e) {
                ScheduleLogUtils.error(e);
            }
        }
        return tasksJSONA;
    }

    /* 根据recurrenceType解析ITrigger. */
    public static ITrigger parseITrigger(JSONObject jo) {
        // Returns null if recurrenceType is missing or the trigger JSON cannot be read. Callers
        // then return null without saving the task.
        ITrigger iTrigger = null;
        try {
            String recurrenceType = jo.getString("recurrenceType");
            // The recurrenceType string picks the trigger kind from TriggerFactory, and that
            // trigger then reads its own settings from the same object.
            iTrigger = TriggerFactory.createTriggerByName(recurrenceType).analyzeJSON(jo);
        } catch (JSONException e) {
            ScheduleLogUtils.error(e);
        }
        return iTrigger;
    }

    /** 增加/修改任务 */
    public static ScheduleTask addOrUpdateTask(JSONObject taskJSON) {
        try {
            ScheduleTask newTask;
            // Only the presence of an "id" key decides the branch; its value is read later, in
            // updateTask.
            if (taskJSON.has("id")) {
                newTask = updateTask(taskJSON);
            } else {
                newTask = addTask(taskJSON);
            }
            return newTask;
        } catch (Exception e) {
            ScheduleLogUtils.error(e);
            return null;
        }
    }

    /** 修改任务 */
    public static ScheduleTask updateTask(JSONObject taskJSON) {
        try {
            // All of these keys are required; a missing one throws JSONException, which is logged,
            // and null is returned before anything is saved.
            String name = taskJSON.getString("name");
            String repeatTime = taskJSON.getString("repeatTime");
            String repeatTimes = taskJSON.getString("repeatTimes");
            String executeFormula = taskJSON.getString("executeFormula");
            String executeClass = taskJSON.getString("executeClass");
            int executeType = taskJSON.getInt("executeType");

            ITrigger iTrigger = EntryManager.parseITrigger(taskJSON.getJSONObject("iTrigger"));
            if (iTrigger == null) {
                return null;
            }

            String reportletPath = taskJSON.getString("reportletPath");
            int showType = taskJSON.getInt("showType");

            // 读取设置参数.
            JSONArray taskParametersJSONA = taskJSON.getJSONArray("transmitParameters");

            // Parameters are read as an array, so a task without parameters still needs an empty
            // "transmitParameters" array.
            TransmitParameters taskParameters = TransmitParameters.parseJSON(taskParametersJSONA);

            // 读取设置输出
            ScheduledOutput scheduledOutput = null;
            // If "scheduledOutput" is absent the output stays null, and saving the task then
            // clears any output it had before.
            if (taskJSON.has("scheduledOutput")) {
                JSONObject scheduledOutputJSON = taskJSON.getJSONObject("scheduledOutput");
                scheduledOutput = ScheduledOutput.analyzeJSON(scheduledOutputJSON);
            }

            /* 根据id来找到保存的task. */

            ScheduleTask newTask = null;
            ITrigger oldITrigger = null;

            newTask = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class,
                    taskJSON.getLong("id"));
            // The old trigger is captured before setITrigger replaces it, because scheduleTask
            // needs it to find the trigger to swap out.
            oldITrigger = newTask.getITrigger();
            // 改名、换模板或换显示类型时job的名字、组或类变了: 旧的job先删掉, 再按新的设置建立
            if (!ComparatorUtils.equals(newTask.getName(), name)
                    || !ComparatorUtils.equals(newTask.getReportletPath(), reportletPath)
                    || newTask.getShowType() != showType) {
                deleteJob(newTask);
            }

            newTask.setName(name);
            newTask.setITrigger(iTrigger);
            // Resetting the count restarts the restart budget that reStartTask checks against
            // repeatTimes.
            newTask.setCounts(0);

            newTask.setTaskParameters(taskParameters);
            newTask.setReportletPath(reportletPath);
            newTask.setShowType(showType);

            newTask.setScheduledOutput(scheduledOutput);

            newTask.setRepeatTime(repeatTime);
            newTask.setRepeatTimes(repeatTimes);
            newTask.setExecuteType(executeType);
            newTask.setExecuteFormula(executeFormula);
            newTask.setExecuteClass(executeClass);

            ScheduleContext.createDAOSession().saveOrUpdate(newTask);

            // After a rename the old job has already been deleted, so no triggers exist under the
            // new name and a fresh job is scheduled; otherwise the old trigger is rescheduled.
            scheduleTask(newTask, false, oldITrigger);
            return newTask;
        } catch (JSONException e) {
            ScheduleLogUtils.error(e);
            return null;
        }
    }

    /** 增加任务 */
    public static ScheduleTask addTask(JSONObject taskJSON) {
        try {
            // 读取基本参数.
            String name = taskJSON.getString("name");
            String repeatTime = taskJSON.getString("repeatTime");
            String repeatTimes = taskJSON.getString("repeatTimes");
            String executeFormula = taskJSON.getString("executeFormula");
            String executeClass = taskJSON.getString("executeClass");
            int executeType = taskJSON.getInt("executeType");

            ITrigger iTrigger = EntryManager.parseITrigger(taskJSON.getJSONObject("iTrigger"));
            if (iTrigger == null) {
                return null;
            }

            String reportletPath = taskJSON.getString("reportletPath");
            int showType = taskJSON.getInt("showType");

            // 读取设置参数.
            JSONArray taskParametersJSONA = taskJSON.getJSONArray("transmitParameters");

            TransmitParameters taskParameters = TransmitParameters.parseJSON(taskParametersJSONA);

            // 读取设置输出
            ScheduledOutput scheduledOutput = null;
            if (taskJSON.has("scheduledOutput")) {
                JSONObject scheduledOutputJSON = taskJSON.getJSONObject("scheduledOutput");
                scheduledOutput = ScheduledOutput.analyzeJSON(scheduledOutputJSON);
            }

            // A new task has no earlier trigger, so scheduleTask always takes the scheduleJob path
            // for it.
            ITrigger oldITrigger = null;
            TaskConfig taskConfig = new TaskConfig();
            taskConfig.setName(name);
            // A new task always starts with an empty description; the JSON has no field for one.
            taskConfig.setDescription("");
            taskConfig.setiTrigger(iTrigger);
            taskConfig.setTaskParameters(taskParameters);
            taskConfig.setScheduledOutput(scheduledOutput);
            taskConfig.setReportletPath(reportletPath);
            taskConfig.setShowType(showType);
            taskConfig.setRepeatTime(repeatTime);
            taskConfig.setRepeatTimes(repeatTimes);
            taskConfig.setExecuteType(executeType);
            taskConfig.setExecuteFormula(executeFormula);
            taskConfig.setExecuteClass(executeClass);

            ScheduleTask newTask = new ScheduleTask(taskConfig);

            // The task is saved before scheduling so that scheduleTask can reload it by id and put
            // that id into the job data.
            ScheduleContext.createDAOSession().saveOrUpdate(newTask);
            /* 设置任务. */
            scheduleTask(newTask, false, oldITrigger);
            return newTask;
        } catch (JSONException e) {
            ScheduleLogUtils.error(e);
            return null;
        }
    }

    /** 建立定时调度任务 */
    public static void scheduleTask(ScheduleTask newTask, boolean isRestart, ITrigger oldItrigger) {
        // deleteTask and stateJob find the job by this same name and group pair; updateTask removes
        // the job of the old pair when a task is renamed or its path changes.
        JobDetail jobDetail = new JobDetail(newTask.getName(), newTask.getReportletPath(),
                getReportJobClass(newTask.getShowType()));
        Object task = null;
        // The reload only checks whether the row still exists; the values used to build the job
        // come from the task that was passed in.
        task = ScheduleContext.createDAOSession().load(ScheduleTask.class, newTask.getId());

        // A missing row stops only restarts; a normal schedule still goes ahead when the reload
        // finds nothing.
        if (task == null && isRestart) {
            // 任务已不存在时，不再执行重启任务
            return;
        }

        if (isRestart) {
            // The random suffix keeps a restart job from clashing with the task's regular job,
            // which is still registered under the plain name.
            jobDetail.setName(jobDetail.getName() + Math.random() * 10000);
        }

        jobDetail.setDescription(newTask.getDescription());
        // Jobs carry the task id and template path; restart jobs also carry the cloned task
        // itself, under "__restarttask__".
        jobDetail.getJobDataMap().put("__task__", newTask.getId());
        jobDetail.getJobDataMap().put("__reportletpath__", newTask.getReportletPath());
        if (isRestart) {
            jobDetail.getJobDataMap().put("__restarttask__", newTask);
        }

        ITrigger iTrigger = newTask.getITrigger();
        Trigger trigger = iTrigger.createTrigger();
        // The trigger gets a random suffix too, so repeated restarts do not collide on trigger
        // names.
        if (isRestart) {
            trigger.setName(trigger.getName() + "_Restart_" + Math.random());
        }
        trigger.setJobName(jobDetail.getName());
        trigger.setJobGroup(jobDetail.getGroup());
        Scheduler scheduler = ScheduleContext.getScheduler();
        try {
            // With a restart, the randomized job name usually has no triggers yet, so the
            // scheduleJob branch runs.
            Trigger[] triggers = scheduler.getTriggersOfJob(jobDetail.getName(), jobDetail.getGroup());
            if (triggers.length > 0 && oldItrigger != null) {
                // The trigger to replace is found by the name and group of a trigger rebuilt from
                // the old ITrigger, so the two must match what was scheduled before.
                scheduler.rescheduleJob(oldItrigger.createTrigger().getName(), oldItrigger.createTrigger().getGroup(),
                        trigger);
            } else {
                scheduler.scheduleJob(jobDetail, trigger);
            }
        } catch (SchedulerException e) {
            ScheduleLogUtils.error(e);
        }

    }

    public static void reStartTask(ScheduleTask task, long delay) {
        // The original task's count goes up before cloning, so each restart attempt is counted
        // even when it exceeds the limit and is skipped.
        task.setCounts(task.getCounts() + 1);

        ScheduleTask cloneTask = null;
        try {
            cloneTask = task.clone4Exe();
        } catch (CloneNotSupportedException e) {
            log.error(e.getMessage());
        }
        // repeatTimes must be an integer string, or parseInt throws. For example, with "3"
        // restarts run while the clone's count is 1 to 3 and stop at 4; "0" disables restarts.
        if ((cloneTask.getCounts() > Integer.parseInt(task.getRepeatTimes()))
                || Integer.parseInt(task.getRepeatTimes()) == 0) {
            //已经达到重启的次数上限，或者未设置重启;
            return;
        }

        OnceITrigger onceItrigger = new OnceITrigger();
        onceItrigger.setStartType(2L);
        onceItrigger.setId(task.getITrigger().getId());
        // delay is added to the current time in milliseconds; for example, 60000 starts the
        // one-time run a minute from now.
        onceItrigger.setStartTime(new Date(new Date().getTime() + delay));

        cloneTask.setITrigger(onceItrigger);
        // Passing the once trigger as the old trigger matters only if the randomized job already
        // has triggers.
        scheduleTask(cloneTask, true, onceItrigger);
        return;

    }

    /** 删除任务 */
    public static void delTasks(String taskIdsString) {
        // Ids must be plain numbers with no spaces; for example, "3,7" deletes tasks 3 and 7. A
        // bad id throws after earlier ids have already been deleted.
        String[] ids = taskIdsString.split(",");
        for (int i = 0; i < ids.length; i++) {
            long taskId = Long.parseLong(ids[i]);
            ScheduleTask task = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, taskId);
            deleteTask(task);
        }
    }

    private static void deleteTask(ScheduleTask task) {
        // The job is removed before the row, while the task still supplies the name and path that
        // identify the job.
        deleteJob(task);

        ScheduleContext.createDAOSession().delete(task);
    }

    private static void deleteJob(ScheduleTask task) {
        Scheduler scheduler = ScheduleContext.getScheduler();
        try {
            scheduler.deleteJob(task.getName(), task.getReportletPath());
        } catch (SchedulerException e) {
            ScheduleLogUtils.error(e);
        }
    }

    /**
     * Any show type other than WRITE, VIEW and ANALYSIS falls back to the view job, the same as
     * VIEW.
     */
    private static Class getReportJobClass(int showType) {
        // 这里根据task的显示类型，返回不同的Job.
        // 是否是分析、预览还是只是写文档
        switch (showType) {
            case ScheduleConstants.ShowType.WRITE:
                return WriteReportletJob.class;
            case ScheduleConstants.ShowType.VIEW:
                return ViewReportletJob.class;
            case ScheduleConstants.ShowType.ANALYSIS:
                return AnalyReportletJob.class;
            default:
                return ViewReportletJob.class;
        }
    }

    /* 切换某一job的运行/暂停状态，返回切换后的trigger状态 */
    public static int stateJob(long taskId) {
        // Stays -1 when the job has no triggers or the scheduler throws, so callers can tell that
        // no toggle happened.
        int state = -1;
        Scheduler scheduler = ScheduleContext.getScheduler();
        ScheduleTask scheduleTask = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, taskId);
        try {
            Trigger[] triggers = scheduler.getTriggersOfJob(scheduleTask.getName(), scheduleTask.getReportletPath());
            if (triggers.length > 0) {
                // Only the first trigger's state decides the direction, but pauseJob and resumeJob
                // act on every trigger of the job.
                Trigger trigger = triggers[0];
                state = scheduler.getTriggerState(trigger.getName(), trigger.getGroup());
                if (state == Trigger.STATE_NORMAL) {
                    scheduler.pauseJob(trigger.getJobName(), trigger.getJobGroup());
                } else {
                    scheduler.resumeJob(trigger.getJobName(), trigger.getJobGroup());
                }
                // The state is read again after the toggle, so the result reflects the new state,
                // not the old one.
                state = scheduler.getTriggerState(trigger.getName(), trigger.getGroup());
            }

        } catch (SchedulerException e) {
            ScheduleLogUtils.error(e);
        }
        return state;
    }

}
