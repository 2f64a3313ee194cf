/*
 * Runs a scheduled report task as a Quartz job and leaves the report work itself to the subclass's
 * executeReport. execute first calls initData, which reads the firing context, drops a second
 * firing with the same fire time and task ID, and loads the task. It then runs a condition class
 * for EXECUTECLASS tasks, and only after that does it call executeReport. Subclasses read the
 * protected fields that initData fills, and they use getExecuteParameter and checkExecuteFormula
 * to gate FORMULA tasks once a workbook exists. Every skip or failure path calls restartTask,
 * which reschedules the task after its repeat time.
 */
package com.fr.fs.schedule.job;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.TemplateUtils;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.core.SimpleColumnRowNameSpace;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.ResultReport;
import com.fr.schedule.entry.EntryManager;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ExecuteCondition;
import com.fr.schedule.util.ScheduleConstants;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.ColumnRowRange;
import com.fr.third.org.quartz.Job;
import com.fr.third.org.quartz.JobDataMap;
import com.fr.third.org.quartz.JobExecutionContext;
import com.fr.third.org.quartz.JobExecutionException;
import com.fr.web.core.Reportlet;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

public abstract class ReportletJob implements Job {
	protected static final int MINUTES = 60;	
	protected static final int MILLISECOND = 1000;
	
	/**
	 * Shared by every job instance in the JVM, with keys of the form "fireTimeMillis_taskID"; a
	 * key that is already present marks a duplicate firing.
	 */
	protected static Set fireTimeAndTaskID = new HashSet();
	/**
	 * getExecuteParameter stores the task's condition formula under this name, and
	 * checkExecuteFormula reads it back from the parameter map.
	 */
	protected static final String FORMULA_PARAMETER_NAME = "executeFormula";

	protected ScheduleTask scheduleTask;
	protected String reportPath;
	protected Date scheduledFireTime;
	protected JobDataMap jobDataMap;	
	protected long taskID;
	protected Reportlet reportlet;
	protected List<Map> record_list;
	protected List<Parameter> arrayParaList;

	protected FRLogger log = FRLogger.getLogger();
	
	/**
	 * 任务调度器调用的方法  
	 * @param context 任务上下文
	 * @exception JobExecutionException 任务执行异常
	 */	
	public void execute(JobExecutionContext context) throws JobExecutionException  {

		// initData must run first because it sets scheduleTask, which checkExecuteClass and
		// executeReport both read.
		if(!initData(context)) {
			return;
		}
		
		if(!checkExecuteClass()) {
			return;
		}
		
		executeReport();
	}
    
    /**
     * Called only after initData and the class condition pass, so scheduleTask, reportPath and the
     * other fields are already set.
     */
    protected abstract void executeReport();
	
	/**
	 * Returning false skips this firing without rescheduling; a RuntimeException is logged and
	 * rethrown to Quartz, while a checked exception is logged and becomes a skip.
	 */
	private boolean initData(JobExecutionContext context) throws JobExecutionException{
		try {
			this.scheduledFireTime = context.getScheduledFireTime();			
			this.jobDataMap = context.getMergedJobDataMap();			
			this.taskID = jobDataMap.getLong("__task__");   
			
			// The duplicate check comes before the task load, so a repeated firing does no DAO
			// work.
			if(checkIsDuplicated()) {
				return false;
			}
			
			// A restart passes the task object itself under "__restarttask__", so it is used
			// instead of reloading by ID.
			if(this.jobDataMap.get("__restarttask__") != null) {
				this.scheduleTask = (ScheduleTask)jobDataMap.get("__restarttask__");
			} else {
				this.scheduleTask = (ScheduleTask) ScheduleContext
						.createDAOSession().load(ScheduleTask.class, taskID);
			}
			
			// A task with no scheduled output is skipped unless its show type is WRITE.
			if(this.scheduleTask == null || (this.scheduleTask.getScheduledOutput() == null && this.scheduleTask.getShowType() != ScheduleConstants.ShowType.WRITE)) {
				return false;
			}
			
			this.reportPath = scheduleTask.getReportletPath();
			if (this.reportPath == null) {
				logReportPathError();
				return false;
			}
			logTipInfo();
			
			return true;
		}catch (RuntimeException e) {
			ScheduleLogUtils.error(e);
			throw e;
		}catch(Exception e) {
			ScheduleLogUtils.error(e);
			return false;
		}
		
	}
	
	/**
	 * Synchronized because scheduler threads may add keys at the same time; add returns false for
	 * an existing key, so true means duplicate, e.g. fire time 1000 ms and task 7 both give
	 * "1000_7".
	 */
	private boolean checkIsDuplicated() {
		synchronized (fireTimeAndTaskID) {
			return !fireTimeAndTaskID.add(scheduledFireTime.getTime() + "_" + this.taskID);
		}
	}
	
	/**
	 * For a FORMULA task, returns a new array holding the task parameters plus the formula
	 * parameter at the end, e.g. 2 parameters give 3 with the formula at index 2, and null gives
	 * 1; any other type returns the task's array unchanged.
	 */
	protected Parameter[] getExecuteParameter() {
		Parameter[] originParameters = this.scheduleTask.getParametersToArray();
		if(this.scheduleTask.getExecuteType() == ScheduleConstants.ExecuteType.FORMULA) {
			Parameter parameter = new Parameter();
			parameter.setName(FORMULA_PARAMETER_NAME);			
			FormulaProvider fp = (FormulaProvider)StableFactory.createXmlObject("Formula");			
			fp.setContent(this.scheduleTask.getExecuteFormula());
			parameter.setValue(fp);
			int length = 0;
			if(originParameters != null) {
				length = originParameters.length;
			}
			Parameter[] desParameters = new Parameter[length + 1];
			if(length > 0) {
				System.arraycopy(originParameters, 0, desParameters, 0, originParameters.length);
			}
			desParameters[length] = parameter;
			return desParameters;
		}else {
			return originParameters;
		}
	}
	
	/**
	 * Only EXECUTECLASS tasks are gated here; every other type passes straight through.
	 */
	private boolean checkExecuteClass() {
		if(this.scheduleTask.getExecuteType() != ScheduleConstants.ExecuteType.EXECUTECLASS) {
			return true;
		}
		return executeClass();
	}

	private boolean executeClass() {
		try {
			String className = scheduleTask.getExecuteClass();
			// Drops a trailing ".class" (6 characters), e.g. "a.b.Cond.class" becomes "a.b.Cond".
			if(className.endsWith(".class")) {
				className = className.substring(0, className.length() - 6);
			}
			// The class needs a public no-arg constructor and must implement ExecuteCondition; a
			// failure to load, create or cast it lands in the catch, which logs, reschedules and
			// skips.
			ExecuteCondition executeClass = (ExecuteCondition)GeneralUtils.classForName(className).newInstance();
			boolean res = executeClass.execute();
			if (!res) {
				log.scheduleInfo(
						scheduleTask.getName(), getExecuteFailLog(),
						Inter.getLocText("Skip_Execute"));
				restartTask();
			}			
			return res;
		} catch (Exception e) {
			log.scheduleError(scheduleTask.getName(), getExecuteFailLog(), e);
			restartTask();
			return false;
		}
	}

	/**
	 * Fills the formula's parameter and cell placeholders from the map and workbook, then
	 * evaluates it; a false result or an exception logs a skip, reschedules and returns false,
	 * while non-FORMULA tasks always pass.
	 */
	protected boolean checkExecuteFormula(Map parameterMap, ResultWorkBook book) {
		if (scheduleTask.getExecuteType() != ScheduleConstants.ExecuteType.FORMULA) {
			return true;
		}
		try {

			// Depends on getExecuteParameter having put the formula into the parameters that built
			// this map.
			Formula formula = (Formula) parameterMap.get(FORMULA_PARAMETER_NAME); 
			String check = dealWithFormulaString(
							formula.getContent(), parameterMap, book);
			Boolean result = evaluateFormula(new Formula(check));
			if (!result.booleanValue()) {
				log.scheduleInfo(
						scheduleTask.getName(), getExecuteFailLog(),
						Inter.getLocText("Skip_Execute"));
				restartTask();
			}
			return result;
		} catch (Exception e) {
			log.scheduleError(scheduleTask.getName(), getExecuteFailLog(), e);
			restartTask();
			return false;
		}
		    
	}
	
	/**
	 * VIEW and ANALYSIS tasks get the CPR failure text and other show types the schedule-action
	 * text; a restart count is appended when counts is positive, and then the task is rescheduled.
	 */
	protected void dealWithException(Exception e){
		StringBuilder msg = new StringBuilder();
		if(scheduleTask.getShowType() == ScheduleConstants.ShowType.VIEW || scheduleTask.getShowType() == ScheduleConstants.ShowType.ANALYSIS) {
			msg.append(Inter.getLocText("CPR_FAILED"));
		}else {
			msg.append(ScheduleLogUtils.combineByColon("Reporting-Schedule-Action", Inter.getLocText("Failed")));
		}
		if(scheduleTask.getCounts() > 0) {
			msg.append(ScheduleLogUtils.combineByBrackets("RESTART", scheduleTask.getCounts()));
		}
		log.scheduleError(scheduleTask.getName(), msg.toString(), e);
		restartTask();
		ScheduleLogUtils.error(e);
	}
	
	protected void logReportPathError(){
		log.error("[Schedule] ReportletJob : Report path is Null...");
	}		
	
	protected String getExecuteFailLog() {
		StringBuilder msg = new StringBuilder();
		if(scheduleTask.getShowType() != ScheduleConstants.ShowType.WRITE) {
			msg.append(Inter.getLocText("CPR_SKIP"));
		}else {
			msg.append(ScheduleLogUtils.combineByColon("Reporting-Schedule-Action", Inter.getLocText("Skip")));
		}
		if(scheduleTask.getCounts() > 0) {
			msg.append(ScheduleLogUtils.combineByBrackets("RESTART", scheduleTask.getCounts()));
		}
		return msg.toString();
	}
	     
	protected void logTipInfo() {
		log.info("[Schedule] The Task '" + scheduleTask.getName() + "' of " + reportPath + " starts! ReportPath : " + reportPath);
	}
	
	/**
	 * The repeat time is a string of minutes, e.g. "5" gives 5*60*1000 = 300000 ms; a non-numeric
	 * value throws NumberFormatException.
	 */
	protected void restartTask() {
		EntryManager.reStartTask(scheduleTask, Integer.parseInt(scheduleTask.getRepeatTime())
				* MINUTES * MILLISECOND);
	}

	/**
	 * Each match of the parameter pattern is replaced with the result of analysisSingleParameter,
	 * and quoteReplacement keeps any $ or \ in that result literal.
	 */
	protected String dealWithFormulaString(String content, Map parameterMap, ResultWorkBook book) throws Exception{
		
		StringBuffer result = new StringBuffer();

		Matcher matcher = TemplateUtils.ParameterPattern.matcher(content);
		while (matcher.find()) {
		    String group = matcher.group();
		    matcher.appendReplacement(result, Matcher.quoteReplacement(analysisSingleParameter(group, parameterMap, book)));
		}
		matcher.appendTail(result);

		// If every replacement came out empty and nothing else was left, the original text is
		// returned, e.g. "${x}" resolving to "" returns "${x}".
		if (StringUtils.isEmpty(result.toString())) {
			result.append(content);
		}
		return result.toString();
	}
	/**
	 * Tries the text as a defined parameter first; otherwise it strips two leading characters and
	 * one trailing character and reads the rest as a cell reference in the first element case of
	 * the first report.
	 */
	protected String analysisSingleParameter(String singleParameter, Map parameterMap ,ResultWorkBook book) throws Exception{
		String result = TemplateUtils.render(singleParameter, parameterMap, Calculator.createCalculator());
		if(StringUtils.isNotEmpty(result)) {
			return result;
		}
		//如果不是预定义的参数,尝试解析为单元格.
		ColumnRow columnRow = ColumnRow.valueOf(singleParameter.substring(2, singleParameter.length() - 1));
		
		// A negative column or row, or a null workbook, means no cell lookup, and the placeholder
		// text is returned unchanged.
		if(columnRow.getColumn() >= 0 && columnRow.getRow() >= 0 && book != null) {
			ResultReport rp = book.getResultReport(0);
			
			Iterator caseIt = rp.iteratorOfElementCase();
			
			if(caseIt.hasNext()) {
				ElementCase ec = (ElementCase)caseIt.next();
				try{
					Object cellResult = SimpleColumnRowNameSpace.resolveColumnRowRange(
                            ColumnRowRange.columnRow2Range(columnRow),ec);
					
					return String.valueOf(CellElementValueConverter.cellElement2CellValue(cellResult));
				}catch(IndexOutOfBoundsException e) {
					return StringUtils.EMPTY;
				}
			}
		}
		return singleParameter;
	}
	/**
	 * $date is bound to the scheduled fire time rather than the current time, so a late firing
	 * still evaluates against its planned date; an evaluation error or a non-Boolean result gives
	 * false.
	 */
	protected Boolean evaluateFormula(Formula formula) throws Exception {
		Calendar scheduleCalendar = Calendar.getInstance();
		scheduleCalendar.setTimeInMillis(this.scheduledFireTime.getTime());
		Calculator calculator = Calculator.createCalculator();
		calculator.set("$date", scheduleCalendar.getTime());
		Object result;
		try {
			result = calculator.eval(formula);
			if (result instanceof Boolean) {
				return (Boolean) result;
			}
		} catch (UtilEvalError e) {
			return Boolean.FALSE;
		}
		return Boolean.FALSE;
	}
}
