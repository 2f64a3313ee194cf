/*
 * Plain mutable holder for the settings of a new scheduled task: fields every task uses (name,
 * description, trigger, parameters, repeat settings), fields for report tasks, and a transfer
 * string for the SAP sync task. It has no logic of its own: each getter returns the stored value
 * and each setter replaces it. A field that is never set stays null or 0, except the two repeat
 * strings, which start as "0".
 */
package com.fr.schedule.util;

import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.web.platform.TransmitParameters;

/**
 * 新建调度任务时的配置, 由ScheduleTask和SAPSynTask的构造方法读取.
 */
public class TaskConfig {

    private String name;
    private String description;
    private ITrigger iTrigger;
    private TransmitParameters taskParameters;
    /**
     * The repeat interval and repeat count are kept as strings, and both default to "0" rather
     * than null so a reader always gets a value.
     */
    private String repeatTime = "0";
    private String repeatTimes = "0";

    // 报表任务
    private ScheduledOutput scheduledOutput;
    private String reportletPath;
    /**
     * showType and executeType are ints and read as 0 when never set.
     */
    private int showType;
    /**
     * The ExecuteCondition docs describe execute type 2 as running by class, which is the case
     * that uses executeClass.
     */
    private int executeType;
    private String executeFormula;
    /**
     * Name of the class to instantiate when the task is executed by class.
     */
    private String executeClass;

    // SAP同步任务: 转换名称的JSON数组
    private String transfer;

    /**
     * The constructor sets nothing; callers fill the fields through the setters before handing the
     * config to a task constructor.
     */
    public TaskConfig() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ITrigger getiTrigger() {
        return iTrigger;
    }

    public void setiTrigger(ITrigger iTrigger) {
        this.iTrigger = iTrigger;
    }

    public TransmitParameters getTaskParameters() {
        return taskParameters;
    }

    public void setTaskParameters(TransmitParameters taskParameters) {
        this.taskParameters = taskParameters;
    }

    public String getRepeatTime() {
        return repeatTime;
    }

    public void setRepeatTime(String repeatTime) {
        this.repeatTime = repeatTime;
    }

    public String getRepeatTimes() {
        return repeatTimes;
    }

    public void setRepeatTimes(String repeatTimes) {
        this.repeatTimes = repeatTimes;
    }

    public ScheduledOutput getScheduledOutput() {
        return scheduledOutput;
    }

    public void setScheduledOutput(ScheduledOutput scheduledOutput) {
        this.scheduledOutput = scheduledOutput;
    }

    public String getReportletPath() {
        return reportletPath;
    }

    public void setReportletPath(String reportletPath) {
        this.reportletPath = reportletPath;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public int getExecuteType() {
        return executeType;
    }

    public void setExecuteType(int executeType) {
        this.executeType = executeType;
    }

    public String getExecuteFormula() {
        return executeFormula;
    }

    public void setExecuteFormula(String executeFormula) {
        this.executeFormula = executeFormula;
    }

    public String getExecuteClass() {
        return executeClass;
    }

    public void setExecuteClass(String executeClass) {
        this.executeClass = executeClass;
    }

    public String getTransfer() {
        return transfer;
    }

    public void setTransfer(String transfer) {
        this.transfer = transfer;
    }
}
