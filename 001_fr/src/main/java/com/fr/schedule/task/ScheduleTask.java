/*
 * Persists a scheduled report task as a row of fr_schedule_task through OBJECT_MAPPER. It extends
 * the inherited trigger task with a template path, a show type, an execute type with its formula
 * or class, and a linked ScheduledOutput. A task is built empty, by name, or from a TaskConfig,
 * and createJSONConfig turns it back into JSON that nests the output's own JSON. setTriggerState
 * looks up the live Quartz trigger for the job named after the task and grouped under the template
 * path. setScheduledOutput deletes the stored output row when a saved task drops or swaps its
 * output.
 */
package com.fr.schedule.task;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.dao.ReportletEntryDAO;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.TaskConfig;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.Trigger;

import java.util.List;

/**
 * 表示调度的任务。用来管理定时调度的所有信息，不仅可以管理ReportletEntry(resource)，
 * 还可以管理定时调度的配置信息
 */
public class ScheduleTask extends ItriggerTask {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "fr_schedule_task";
    public static final String FIELD_NAME_REPORTLET_FOREIGN_KEY = "groupId";
    private static FRLogger log = FRLogger.getLogger();

    // 表示模板在文件系统中的路径，由文件系统决定如何解析
    private String reportletPath;
    // 表示显示的模式 写入、查看、分析
    private int showType;

    /**
     * Stored as a foreign id in the scheduledOupputId column, not inline; createJSONConfig leaves
     * its key out when it is null.
     */
    private ScheduledOutput scheduledOutput;

    // 执行类型
    private int executeType;
    // 执行公式
    private String executeFormula;

    private String executeClass;

    /**
     * Maps each persisted field to a column of fr_schedule_task. The inherited mappers supply id,
     * name, description, repeat time and count, counts, trigger and task parameters, and the
     * ScheduledOutput is saved as its id in the INTEGER column scheduledOupputId. A field added to
     * the class is not stored unless it gets an entry here, and column sizes cap stored values,
     * e.g. 255 characters for reportletPath.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
            ScheduleTask.class,new Table(TABLE_NAME),
            new FieldColumnMapper[]{ScheduleTask.ID,
                    ScheduleTask.NAME,
                    ScheduleTask.DES,
                    new CommonFieldColumnMapper("reportletPath",
                            java.sql.Types.VARCHAR, new ColumnSize(255)),
                    new CommonFieldColumnMapper("showType", java.sql.Types.INTEGER,
                            new ColumnSize(5)),
                    new CommonFieldColumnMapper("executeType",
                            java.sql.Types.INTEGER, new ColumnSize(5)),
                    ScheduleTask.REPEATTIME,
                    ScheduleTask.REPEATTIMES,
                    new CommonFieldColumnMapper("executeFormula", java.sql.Types.VARCHAR,
                            new ColumnSize(255)),
                    new CommonFieldColumnMapper("executeClass", java.sql.Types.VARCHAR,
                            new ColumnSize(255)),
                    ScheduleTask.COUNTS,
                    ScheduleTask.ITRIGGER,
                    ScheduleTask.TASKPARAMETERS,
                    new CompatiableIDFCMapper(ScheduledOutput.class,
                            "scheduledOutput", java.sql.Types.INTEGER,
                            "scheduledOupputId", new ColumnSize(20), true) },0);

    public ScheduleTask() {
        super();
    }

    public ScheduleTask(String name) {
        super(name);
    }

    public ScheduleTask(String name, String description) {
        super(name, description);
    }

    /**
     * 根据任务配置构建
     */
    public ScheduleTask(TaskConfig taskConfig) {
        // The parent constructor reads the shared fields from the config first; only the fields of
        // this subclass are copied below.
        super(taskConfig);
        this.scheduledOutput = taskConfig.getScheduledOutput();
        this.reportletPath = taskConfig.getReportletPath();
        this.showType = taskConfig.getShowType();
        this.executeType = taskConfig.getExecuteType();
        this.executeFormula = taskConfig.getExecuteFormula();
        this.executeClass = taskConfig.getExecuteClass();
    }

    /**
     * 构建JSONObject
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        // The parent writes its fields into the same object first, so a parent key with the same
        // name as one below would be overwritten.
        super.createJSONConfig(jo);
        jo.put("reportletPath", this.reportletPath);
        jo.put("showType", this.showType);
        jo.put("executeType", this.executeType);
        jo.put("executeFormula", this.executeFormula);
        jo.put("executeClass", this.executeClass);
        if (this.getScheduledOutput() != null) {
            JSONObject scheduledOutputJSON = this.getScheduledOutput().createJSONConfig();
            jo.put("scheduledOutput", scheduledOutputJSON);
        }
        return jo;
    }

    /**
     * 获得当前运行的任务状态
     */
    protected void setTriggerState(JSONObject jo) {
        try {
            Scheduler scheduler = ScheduleContext.getScheduler();
            // Quartz identifies a job by name and group; here the name is the task name and the
            // group is the template path.
            Trigger[] triggers = scheduler.getTriggersOfJob(getName(), reportletPath);
            // 任务路径找不到时，需要通过路径获得任务名字，再通过名字转换为路径，再判断一次
            if (triggers.length == 0) {
                // Only the first entry found at the path is used; with no entry, triggers stays
                // empty and no state is written.
                List reList = ReportletEntryDAO.getInstance().findByPath(
                        reportletPath);
                if (reList != null && reList.size() > 0) {
                    ReportletEntry re = (ReportletEntry) reList.get(0);
                    triggers = scheduler.getTriggersOfJob(getName(), re
                            .getDisplayName());
                }
            }
            if (triggers.length > 0) {
                Trigger trigger = triggers[0];
                // Only the first trigger's state is reported, as the scheduler's int code (see
                // ScheduleConstants.State).
                int triggerState = scheduler.getTriggerState(trigger.getName(), trigger.getGroup());
                jo.put("state", triggerState);
            }
        } catch (Exception e) {
            // Any lookup failure is logged and swallowed, so the JSON simply has no state key.
            ScheduleLogUtils.error(e);
        }
    }

    /**
     * 设置输出类型。
     */
    public void setScheduledOutput(ScheduledOutput scheduledOutput) {
        // A saved task (id not 0) that loses its output, or gets one with a different id, deletes
        // the old output's row at once. Example: old id 7, new id 9 deletes row 7 before the field
        // changes. Setting an output with the same id, or setting one on an unsaved task, deletes
        // nothing.
        if (getId() != 0 && this.scheduledOutput != null
                && (scheduledOutput == null || scheduledOutput.getId() != this.scheduledOutput
                        .getId())) {
            ScheduleContext.createDAOSession().deleteByPrimaryKey(
                    ScheduledOutput.class, this.scheduledOutput.getId());
        }
        this.scheduledOutput = scheduledOutput;
    }

    /**
     * 获取输出类型。
     */
    public ScheduledOutput getScheduledOutput() {
        return this.scheduledOutput;
    }

    /**
     * 比较两个ScheduleTask是否相同
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ScheduleTask)) {
            return false;
        }
        ScheduleTask scheduleTask = (ScheduleTask) obj;
        // Two tasks match only if the parent's fields match and their outputs compare equal
        // through ComparatorUtils.
        return super.equals(obj) && ComparatorUtils.equals(scheduledOutput, scheduleTask.scheduledOutput);
    }

    /**
     * 获取模板路径
     */
    public String getReportletPath() {
        return this.reportletPath;
    }

    /**
     * 设置模板路径
     */
    public void setReportletPath(String reportletPath) {
        this.reportletPath = reportletPath;
    }

    /**
     * 得到显示类型
     */
    public int getShowType() {
        return this.showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public ScheduleTask clone4Exe() throws CloneNotSupportedException {
        // Returns the inherited clone cast to ScheduleTask; how deep the copy goes depends on the
        // parent's clone.
        return (ScheduleTask) super.clone();
    }

    /**
     * 获取执行类型
     */
    public int getExecuteType() {
        return this.executeType;
    }

    /**
     * 设置执行类型
     */
    public void setExecuteType(int executeType) {
        this.executeType = executeType;
    }

    /**
     * 获取执行公式
     */
    public String getExecuteFormula() {
        return this.executeFormula;
    }

    /**
     * 设置执行公式
     */
    public void setExecuteFormula(String executeFormula) {
        this.executeFormula = executeFormula;
    }

    public String getExecuteClass() {
        return this.executeClass;
    }

    public void setExecuteClass(String executeClass) {
        this.executeClass = executeClass;
    }

}
