/*
 * Runs a custom-submit job for one sheet of a write-mode workbook that is held in an existing
 * session. Client cell edits sent as reportXML are applied first, and then the sheet is chosen by
 * reportIndex and set on a fresh Calculator as its DMLReport. Finally the job is parsed from the
 * xmlconf XML. The job runs only if one of that sheet's class submitters already holds an equal
 * job.
 */
package com.fr.web.core.service;

import com.fr.data.ClassSubmitJob;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.report.WriteECReport;
import com.fr.report.write.WClassSubmiter;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;
import com.fr.write.DMLReport;
import com.fr.write.ReportWriteAttrProvider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CustomEventService extends NoSessionIDOPService {
    @Override
    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        Calculator ca = Calculator.createCalculator();
        String reportXMLStr = WebUtils.getHTTPRequestParameter(req, "reportXML");
        if(StringUtils.isNotEmpty(reportXMLStr)){
            WriteCalCellAction wcca = new WriteCalCellAction();
            // Edits are applied before the job runs, so the job sees the values the client just
            // changed.
            wcca.modifyCellElementValue(sessionIDInfor, req, reportXMLStr);
        }
        String reportIndex = WebUtils.getHTTPRequestParameter(req, "reportIndex");
        WriteWorkBook book = (WriteWorkBook) sessionIDInfor.getWorkBook2Show();
        // reportIndex must be an integer string; otherwise parseInt throws NumberFormatException.
        WriteECReport report = book.getWriteReport(Integer.parseInt(reportIndex));
        ca.setAttribute(DMLReport.class, report);
        String confXML = WebUtils.getHTTPRequestParameter(req, "xmlconf");
        ClassSubmitJob cs = new ClassSubmitJob();
        XMLableReader.createXMLableReader(confXML).readXMLObject(cs);
        // 只执行模板自己的自定义提交中的事件, 请求不能指定别的类
        if (!isJobOfReport(report, cs)) {
            return;
        }
        cs.doJob(ca);
    }

    /**
     * Scans the sheet's submitters in order and returns true at the first class submitter that
     * holds the job. If the write attributes are null, or no class submitter holds the job, the
     * result is false.
     */
    private static boolean isJobOfReport(WriteECReport report, ClassSubmitJob job) {
        ReportWriteAttrProvider attr = report.getReportWriteAttr();
        for (int i = 0; attr != null && i < attr.getSubmiterCount(); i++) {
            if (attr.getSubmiter(i) instanceof WClassSubmiter && ((WClassSubmiter) attr.getSubmiter(i)).hasJob(job)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String actionOP() {
        return "customevent";
    }
}
