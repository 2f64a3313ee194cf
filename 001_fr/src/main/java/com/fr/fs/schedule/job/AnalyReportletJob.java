/*
 * Runs a scheduled analysis-template task. It creates a directory for the task and fire time,
 * builds the reportlet, and expands the task parameters into record_list, one map per run. For
 * each map it creates and executes the workbook as "view", exports the result into that directory,
 * and records the file names in a ViewScheduleSavedInfo. After all runs it writes info.xml and
 * hands the exported files that are not .cpr to DoFileActionJob.doFileAction. State such as
 * reportPath, scheduleTask, record_list and reportlet comes from ReportletJob.
 */
package com.fr.fs.schedule.job;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.fs.schedule.ViewScheduleSavedInfo;
import com.fr.general.Inter;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.AnalyWorkBook;
import com.fr.report.module.EngineModuleFactory;
import com.fr.schedule.output.FileRepository;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.script.Calculator;
import com.fr.stable.ActorFactory;
import com.fr.stable.StableUtils;
import com.fr.web.WebletException;
import com.fr.web.request.ReportletRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @explain 该类处理分析模板
 * 
 */
public class AnalyReportletJob extends ReportletJob {

    private ViewScheduleSavedInfo viewScheduleSavedInfo;

    private File saveDirectory;

    /**
     * Show type stored in the saved info for every run of this job.
     */
    private final static int SHOWTYPE = 2;

    /**
     * Collects exported files from every parameter run. It is rebuilt at the start of each
     * executeReport call.
     */
    private List attachFileList;
    
    @Override
    protected void executeReport() {
        attachFileList = new ArrayList();
        record_list = new ArrayList();
        arrayParaList = new ArrayList();
        // Takes the file name between the last "/" and the last ".", so "/demo/sales.cpt" gives
        // "sales". Output names are built from this.
        String reportName = reportPath.substring(reportPath.lastIndexOf("/") + 1, reportPath.lastIndexOf("."));
        FileRepository fileRepository = scheduleTask.getScheduledOutput().getFileRepository();
        // The directory depends on task name and fire time, so each firing writes to its own
        // folder.
        saveDirectory = ScheduleUtils.getTaskTimeDirFile(fileRepository, scheduleTask.getName(), scheduledFireTime);
        if (!saveDirectory.exists()) {
            StableUtils.mkdirs(saveDirectory);
        }

        try {
            reportlet = EngineModuleFactory.generateReportlet(reportPath);
            File file = new File(StableUtils.pathJoin(new String[] {
                    FRContext.getCurrentEnv().getPath(), "reportlets", reportPath }));
            // Returns before any export, so no info.xml is written and no file actions run.
            if (!file.exists()) {
                log.error("[Schedule] Not found reportlet: " + reportPath);
                return;
            }
            // Fills record_list with one parameter Map per run and arrayParaList with the
            // Parameters whose values vary. The loop below consumes both.
            ScheduleUtils.calculatorParameters(getExecuteParameter(), record_list, arrayParaList);

            viewScheduleSavedInfo = new ViewScheduleSavedInfo();
            viewScheduleSavedInfo.setShowType(SHOWTYPE);
            if (!arrayParaList.isEmpty()) {
                viewScheduleSavedInfo.setFArrayParameters(arrayParaList
                        .toArray(new Parameter[arrayParaList.size()]));
            }
            
            // These names are passed to createOutputReportName so each run's output name reflects
            // its parameter values.
            String[] arrayParaName = new String[arrayParaList.size()];
            for (int i = 0, len = arrayParaName.length; i < len; i++) {
                arrayParaName[i] = arrayParaList.get(i).getName();
            }
            File[] exported_files = new File[0];

            for (int i = 0, len = record_list.size(); i < len; i++) {
                Map parameterMap = record_list.get(i);

                TemplateWorkBook wbTpl = null;
				// A WebletException only leaves wbTpl null. The null check below then ends the
				// whole job.
				try {
					wbTpl = reportlet
							.createReport(new ScheduleReportletRequestImpl(
									parameterMap));
				} catch (WebletException pe) {
					log.error(ScheduleLogUtils.combineByColon(
							"Not_Found_Reportlet", reportPath));
				}
                // Stopping here leaves files from earlier runs in the directory but skips info.xml
                // and the attachment actions.
                if (wbTpl == null) {
                    log.error(ScheduleLogUtils.combineByColon("Not_Found_Reportlet", reportPath));
                    return;
                }
                // Set before execute so formulas evaluated in this thread resolve parameters from
                // the current run's map.
                Calculator.putThreadSavedNameSpace(ParameterMapNameSpace.create(parameterMap));
                AnalyWorkBook book = (AnalyWorkBook) wbTpl.execute(parameterMap, ActorFactory
                        .getActor("view"));
                // A failing formula check ends the job the same way a missing template does.
                if(!checkExecuteFormula(parameterMap,book)){
                    return;
                }
                // Uses the run index i in the name, so runs with different parameters do not
                // overwrite one another.
                String para = ScheduleUtils.createOutputReportName(reportName, i, arrayParaName);
                exported_files = scheduleTask.getScheduledOutput().exportAnalyReportFiles(book,
                        para, saveDirectory);
                dealWithInfo(exported_files, parameterMap);
            }

            exportViewScheduleSavedInfo();

            // 附件取自所有参数组合的导出结果
            DoFileActionJob.doFileAction(scheduleTask, attachFileList);

            log.info("[Schedule] The Task '" + scheduleTask.getName() + "' of " + reportPath
                    + " has finished!");
        } catch (Exception e) {
            this.dealWithException(e);
        }
    }

    private void dealWithInfo(File[] exported_files, Map parameterMap) {
        String msg = Inter.getLocText("CPR_SUCESS");
        // A RESTART note is added only when the task is being retried. The count is then reset to
        // 0 after a successful export.
        if (scheduleTask.getCounts() > 0) {
            msg += ScheduleLogUtils.combineByBrackets("RESTART", Integer
                    .valueOf(scheduleTask.getCounts()));
        }
        log.scheduleInfo(scheduleTask.getName(), msg);

        scheduleTask.setCounts(0);
        for (int k = 0, len = exported_files.length; k < len; k++) {
            viewScheduleSavedInfo.addMapTemplateFileName(parameterMap, exported_files[k].getName());
            // Every exported file is listed in info.xml, but .cpr files are not attached: for
            // a.cpr and a.xls only a.xls goes to the file actions.
            if (!(exported_files[k].getName().endsWith(".cpr"))) {
                attachFileList.add(exported_files[k]);
            }
        }
    }

    private void exportViewScheduleSavedInfo() throws FileNotFoundException {
        // Writes to a fixed name, so a second call in the same directory replaces the earlier
        // info.xml.
        BaseXMLUtils.writeXMLFile(new FileOutputStream(new File(saveDirectory, "info.xml")),
                viewScheduleSavedInfo);
    }

    /**
     * Lets the reportlet read request parameters from a parameter map. getParameter returns
     * whatever map.get gives for the name.
     */
    private static class ScheduleReportletRequestImpl implements ReportletRequest {
        private Map map = null;
        
        public ScheduleReportletRequestImpl(Map map) {
            this.map = map;
        }
        
        public Object getParameter(String name) {
            return map.get(name);
        }
    }
}
