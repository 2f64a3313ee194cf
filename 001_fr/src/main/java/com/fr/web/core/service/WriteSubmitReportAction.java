/*
 * Handles the "submit_w_report" command. It submits the session's write workbook, with its
 * template and processed parameters, either for one sheet named by "reportIndex" or for the whole
 * book. The reply is a JSON array with one object. A WriteSubmitException becomes failure info in
 * that reply, while any other exception propagates. isSetSubmit then decides whether "success" is
 * sent as a boolean or as an empty string, depending on whether the sheets involved have
 * submitters.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.ReportWriteAttr;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;
import com.fr.write.WriteSubmitException;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteSubmitReportAction implements ActionCMD {

    public String getCMD() {
        return "submit_w_report";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        // These defaults describe a successful submit. If submit throws, setSubmit keeps its value
        // of true because the isSetSubmit call is skipped, so a failed submit always reports a
        // boolean false.
        boolean success = true;
        boolean setSubmit = true;
        boolean builtinFail = false;
        String failInfo = "";

        try {
            //if request contains ReportIndex
            String reportIndex = WebUtils.getHTTPRequestParameter(req, "reportIndex");
            TemplateWorkBook templateBook = sessionIDInfor.getWorkBookDefine();

            if (reportIndex != null) {
                // When reportIndex is present it is parsed with Integer.parseInt. A non-numeric
                // value throws NumberFormatException, which this catch block does not handle.
                ReportUtils.submit((WriteWorkBook) sessionIDInfor.getWorkBook2Show(),
                        templateBook,
                        ReportWebUtils.dealWithReportParameters(sessionIDInfor.getWorkBookDefine(), sessionIDInfor.getParameterMap4Execute()),
                        Integer.parseInt(reportIndex),
                        false);

            } else {
                ReportUtils.submit((WriteWorkBook) sessionIDInfor.getWorkBook2Show(),
                        templateBook,
                        ReportWebUtils.dealWithReportParameters(sessionIDInfor.getWorkBookDefine(), sessionIDInfor.getParameterMap4Execute()));

            }

            // This runs only after submit returns normally. It is used to report an empty
            // "success" when no submitter is configured.
            setSubmit = isSetSubmit(templateBook, reportIndex);

        } catch (WriteSubmitException e) {
            failInfo = e.getMessage();
            FRContext.getLogger().error(failInfo, e);
            builtinFail = e.isBuiltinFail();
            // Keeps only the text after the first ERROR_PREFIX. For example, a message of "X" +
            // prefix + "bad value" leaves "bad value" in failInfo.
            failInfo = failInfo.substring(failInfo.indexOf(ReportWriteAttr.ERROR_PREFIX)
                    + ReportWriteAttr.ERROR_PREFIX.length(), failInfo.length());
            success = false;
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);

        // The reply has the shape [{"fr_submitinfo":{"success":…,"failinfo":…},"builtinFail":…}].
        JSONArray ja = new JSONArray();

        JSONObject fr_submitinfo = new JSONObject();
        JSONObject submitinfo = new JSONObject();
        // An empty string stands for neither true nor false. It is sent when the submitted sheets
        // have no submitters.
        if (setSubmit) {
            fr_submitinfo.put("success", success);
        } else {
            fr_submitinfo.put("success", "");
        }
        fr_submitinfo.put("failinfo", failInfo);

        submitinfo.put("fr_submitinfo", fr_submitinfo);
        submitinfo.put("builtinFail", builtinFail);

        ja.put(submitinfo);

        writer.print(ja);

        writer.flush();
        writer.close();
    }

    /**
     * With no reportIndex, every template sheet is scanned and the method returns true at the
     * first sheet whose write attribute has at least one submitter. With an index, only that sheet
     * is checked. For example, if only sheet 2 of three sheets has a submitter, a null index gives
     * true and index "0" gives false. Each sheet is cast to WorkSheet.
     */
    public static boolean isSetSubmit(TemplateWorkBook templateBook, String reportIndex) {
        boolean setSubmit = false;
        if (reportIndex == null) {
            for (int i = 0; i < templateBook.getReportCount(); i++) {
                WorkSheet sheet = (WorkSheet) templateBook.getTemplateReport(i);
                if (sheet.getReportWriteAttr() != null && sheet.getReportWriteAttr().getSubmiterCount() > 0) {
                    setSubmit = true;
                    break;
                }
            }
        } else {
            WorkSheet sheet = (WorkSheet) templateBook.getTemplateReport(Integer.parseInt(reportIndex));
            if (sheet.getReportWriteAttr() != null && sheet.getReportWriteAttr().getSubmiterCount() > 0) {
                setSubmit = true;
            }
        }

        return setSubmit;
    }

}
