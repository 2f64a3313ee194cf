/*
 * Handles the "write_verify" command. It runs the data verifiers of the session's write reports,
 * for one sheet when "reportIndex" is given and otherwise for all sheets. One JSONArray is passed
 * through every helper, so it collects one detail object for each failed verifier and then a
 * single summary object under "fr_verifyinfo". checkAndVerify builds the summary, pushResults
 * recalculates a report and runs its verifiers, and pushDetails records each failure. When cutPage
 * is "v", each failed cell is also mapped to a page number.
 */
package com.fr.web.core.service;

import com.fr.data.Verifier;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.report.ResultReport;
import com.fr.report.report.WriteECReport;
import com.fr.report.write.AbstractVerifier;
import com.fr.stable.ColumnRow;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.utils.WebUtils;
import com.fr.write.ReportWriteAttrProvider;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteVerifyAction implements ActionCMD {

    public String getCMD() {
        return "write_verify";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        String cutPage = WebUtils.getHTTPRequestParameter(req, "cutPage");
        // Page mapping is switched on only when cutPage equals "v". Any other value leaves
        // pageReport null in pushResults.
        boolean byPage = ComparatorUtils.equals(cutPage, "v");

        String reportIndex = WebUtils.getHTTPRequestParameter(req, "reportIndex");
        JSONArray ja = new JSONArray();

        if (reportIndex != null) {
            checkValueVerifyByReportIndex(req, byPage, sessionIDInfor, Integer.parseInt(reportIndex), ja);
        } else {
            checkAllValueVerify(req, byPage, sessionIDInfor, ja);
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        ja.write(writer);
        writer.flush();
        writer.close();
    }

    /**
     * Scans all reports to set the flags before anything is verified. Each result report must be a
     * WriteECReport, or the cast throws ClassCastException.
     */
    public static void checkAllValueVerify(HttpServletRequest req, boolean byPage, ReportSessionIDInfor sessionIDInfor, JSONArray ja) throws Exception {
        boolean withoutVerify = false;
        boolean invalidVerify = false;
        int cnt = sessionIDInfor.getWorkBook2Show().getReportCount();
        for (int i = 0; i < cnt; i++) {
            WriteECReport report = (WriteECReport) sessionIDInfor.getWorkBook2Show().getResultReport(i);
            if (withoutVerifier(report)) {
                withoutVerify = true;
                // Scanning stops at the first report without verifiers, so an invalid verifier on
                // a later report does not set invalidVerify.
                break;
            }

            if (invalidVerifier(report)) {
                invalidVerify = true;
            }
        }
        checkAndVerify(withoutVerify, invalidVerify, req, byPage, sessionIDInfor, true, -1, ja);
    }

    /**
     * Only a WriteECReport is checked. For any other report type nothing is added, and the client
     * receives an empty array.
     */
    public static void checkValueVerifyByReportIndex(HttpServletRequest req, boolean byPage, ReportSessionIDInfor sessionIDInfor, int reportIndex, JSONArray ja) throws Exception {
        ResultReport report = sessionIDInfor.getWorkBook2Show().getResultReport(reportIndex);
        if (report instanceof WriteECReport) {
            WriteECReport wr = ((WriteECReport) report);
            boolean without = withoutVerifier(wr);
            boolean invalid = invalidVerifier(wr);
            checkAndVerify(without, invalid, req, byPage, sessionIDInfor, false, reportIndex, ja);
        }
    }

    /**
     * If any examined verifier is invalid, no verification runs and the summary carries only the
     * invalid-configuration message. Otherwise the code runs verifiers and sets success to false
     * if any of them fails.
     */
    private static void checkAndVerify(boolean withoutVerify, boolean invalidVerify, HttpServletRequest req, boolean byPage, ReportSessionIDInfor sessionIDInfor, boolean isAll, int reportIndex, JSONArray ja) throws Exception {
        JSONObject verifyinfo = new JSONObject();
        JSONObject fr_verifyinfo = new JSONObject();
        if (invalidVerify) {
            pushInvalidInfo(fr_verifyinfo);
        } else {
            boolean success = true;
            List infoList = new ArrayList();
            if (isAll) {
                int cnt = sessionIDInfor.getWorkBook2Show().getReportCount();
                // The loop continues after a failure, so detail objects are collected from every
                // report and not only from the first failing one.
                for (int i = 0; i < cnt; i++) {
                    WriteECReport report = (WriteECReport) sessionIDInfor.getWorkBook2Show().getResultReport(i);
                    if (!pushResults(report, ja, req, byPage, sessionIDInfor, i, infoList)) {
                        success = false;
                    }
                }
            } else {
                WriteECReport writeReport = (WriteECReport) sessionIDInfor.getWorkBook2Show().getResultReport(reportIndex);
                success = pushResults(writeReport, ja, req, byPage, sessionIDInfor, reportIndex, infoList);
            }
            fr_verifyinfo.put("success", success);
            if (success) {
                fr_verifyinfo.put("info", "Verify Successfully!");
            } else {
                // On failure, "info" becomes an array of strings, one for each failed verifier, in
                // the order pushDetails added them.
                fr_verifyinfo.put("info", infoList.toArray(new String[infoList.size()]));
            }
        }
        verifyinfo.put("fr_verifyinfo", fr_verifyinfo);
        ja.put(verifyinfo);
    }

    private static void pushWithoutInfo(JSONObject fr_verifyinfo) throws Exception {
        fr_verifyinfo.put("success", "");
        fr_verifyinfo.put("info", Inter.getLocText("Not_Set_Verify_Attribute"));
    }


    /**
     * An empty "success" sets this case apart from a real verification result of true or false.
     */
    private static void pushInvalidInfo(JSONObject fr_verifyinfo) throws Exception {
        fr_verifyinfo.put("success", "");
        fr_verifyinfo.put("info", Inter.getLocText("Not_Set_Verify_Class_Path"));
    }

    /**
     * Recalculates the report with the session parameters before checkVerifiers, so the verifiers
     * see current values. Every verifier that does not pass adds its details, and the method
     * returns false if at least one fails.
     */
    private static boolean pushResults(WriteECReport report, JSONArray ja, HttpServletRequest req, boolean byPage, ReportSessionIDInfor sessionIDInfor, int i, List infoList) throws Exception {
        boolean success = true;
        report.recalculate(null, sessionIDInfor.getParameterMap4Execute());
        WebWriteByPageReportCase pageReport = null;
        if (byPage) {
            pageReport = new WebWriteByPageReportCase(report, new ReportRepositoryDeal(req, sessionIDInfor, 96), 1);
        }
        Verifier vvs[] = report.checkVerifiers();
        for (int vi = 0; vi < vvs.length; vi++) {
            Verifier vv = vvs[vi];
            int type = vv.getType();
            // 0 means the verifier passed
            if (type != Verifier.TYPE_PASS) {
                success = false;
                pushDetails(vv, ja, type, byPage, infoList, i, pageReport);
            }
        }
        return success;
    }

    /**
     * TYPE_ERROR uses the verifier's own message. Type 2 uses a localized formula-error message
     * and leaves info empty. The cell names are joined with no separator: cells ["A1","B2"] with
     * the message "too big" give "A1B2:too big". The "pages" array lines up with "columnrows".
     */
    private static void pushDetails(Verifier vv, JSONArray ja, int type, boolean byPage, List infoList, int reportIndex, WebWriteByPageReportCase pageReport) throws Exception {
        JSONObject jo = new JSONObject();
        ja.put(jo);
        String info = "";
        if (type == AbstractVerifier.TYPE_ERROR) {//自定义的校验条件错误，直接显示自定义NG信息
            jo.put("message", vv.getMessage());
            info = vv.getMessage();
        } else if (type == 2) {//计算公式或者执行校验异常，显示公式计算错误
            jo.put("message", Inter.getLocText("Verify-Formular_Parser_Error"));
        }
        if (vv.getColumnRows() != null) {
            jo.put("columnrows", vv.getColumnRows());
            if (byPage) {
                int pages[] = new int[vv.getColumnRows().length];
                for (int k = 0; k < vv.getColumnRows().length; k++) {
                    // pageReport is not null here because pushResults creates it under the same
                    // byPage flag.
                    pages[k] = pageReport.getCellPage(ColumnRow.valueOf(vv.getColumnRows()[k]));
                }
                jo.put("pages", pages);
            }
            String s = "";
            for (int k = 0; k < vv.getColumnRows().length; k++) {
                s += vv.getColumnRows()[k];
            }
            info = s + ":" + info;
        }
        jo.put("reportIndex", reportIndex);
        //把信息记到这里
        infoList.add(info);
    }

    /**
     * Returns true when the report has no write attribute or has zero verifiers.
     */
    private static boolean withoutVerifier(WriteECReport writeReport) {
        ReportWriteAttrProvider attr = writeReport.getReportWriteAttr();
        if (attr == null || attr.getVerifierCount() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns true at the first verifier whose isValid is false. A report with no write attribute
     * counts as not invalid.
     */
    private static boolean invalidVerifier(WriteECReport writeReport) {
        ReportWriteAttrProvider attr = writeReport.getReportWriteAttr();
        if (attr == null) {
            return false;
        }
        for (int i = 0; i < attr.getVerifierCount(); i++) {
            Verifier v = attr.getVerifier(i);
            if (!v.isValid()) {
                return true;
            }
        }
        return false;
    }
}
