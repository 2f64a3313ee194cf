/*
 * Runs a scheduled write task. For each parameter map that ScheduleUtils.calculatorParameters
 * builds, it executes the template with the write actor and checks the execute formula. It then
 * submits the write attributes of every sheet and logs the success. Exceptions go to
 * dealWithException.
 */
package com.fr.fs.schedule.job;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.general.Inter;
import com.fr.io.TemplateWorkBookIO;
import com.fr.log.LogUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.module.EngineModuleFactory;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.stable.ActorFactory;
import com.fr.stable.StableUtils;
import com.fr.write.ReportWriteAttrProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class WriteReportletJob extends ReportletJob {

    @Override
    protected void executeReport() {

        //记录参数
        record_list = new ArrayList<Map>();
        arrayParaList = new ArrayList<Parameter>();

        reportlet = EngineModuleFactory.generateReportlet(reportPath);
        //参数
        ScheduleUtils.calculatorParameters(getExecuteParameter(), record_list, arrayParaList);
        try {
            // The template is read before the file existence check below, using the current
            // environment.
            TemplateWorkBook wbTpl = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), reportPath);
			File file = new File(StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), "reportlets", reportPath}));
			if(!file.exists()) {
				log.error("[Schedule] WriteReportletJob . Not found reportlet: " + reportPath);
				return;
			}
            //execute
            int len = record_list.size();
            for(int i = 0; i < len; i++){
                Map parameterMap = record_list.get(i);
                WriteWorkBook book = (WriteWorkBook) LogUtils.executeAndLogRecord(wbTpl, reportPath, parameterMap, ActorFactory.getActor("write"));
                //走一遍参数之后才开始检测公式
                if(!checkExecuteFormula(parameterMap, book)){
                    // A failed formula check ends the whole job, and any remaining maps are not
                    // run.
                    return;
                }
                // No extra information is passed, so every submit receives an empty map.
                writeReportData(book, wbTpl, Collections.emptyMap());

                String msg = Inter.getLocText("Reporting-Schedule-Action") + ":" + Inter.getLocText("Successfully");
                // The restart count is shown here but never reset in this class.
                if(scheduleTask.getCounts() > 0){
                	msg += ScheduleLogUtils.combineByBrackets("RESTART", scheduleTask.getCounts());
                }
				log.scheduleInfo(scheduleTask.getName(), msg);
            }
        } catch (Exception e) {
        	dealWithException(e);
        }
        log.info("[Schedule] WriteJob complete successfully.");
    }

    @Override
    public void logReportPathError(){
        log.error("[Schedule] WriteReportletJob : Reporlet path is null.");
    }

    @Override
    public void logTipInfo(){
        log.info("[Schedule] Start to write. ReportPath :" + reportPath);
    }

    /**
     * Pairs result report i with template report i, and casts each template report to WorkSheet.
     */
    private void writeReportData(WriteWorkBook resultBook, TemplateWorkBook wbTpl, Map extraInfo) throws Exception{
        int len = wbTpl.getReportCount();
        for (int i = 0; i < len; i++) {
            writeInnerReportData(resultBook.getWriteReport(i), (WorkSheet)wbTpl.getTemplateReport(i), extraInfo);
        }
    }

    private void writeInnerReportData(WriteECReport report, WorkSheet templateReport, Map extraInfo) throws Exception{
        ReportWriteAttrProvider reportWriteAttr = templateReport.getReportWriteAttr();
        // Sheets without write attributes are skipped, so nothing is submitted for them.
        if (reportWriteAttr == null) {
            return;
        }
        reportWriteAttr.submit(report, templateReport.getTemplateWorkBook(), extraInfo);
    }

}
