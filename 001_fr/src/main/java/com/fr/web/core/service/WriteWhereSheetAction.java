/*
 * Answers the "sheet_position" command with the sheet-position integer as plain text. The value
 * comes from the WebWrite of the template's ReportWebAttr. The code falls back to the global
 * ReportWebAttr from ConfigManager when the template has no attribute or its WebWrite is null.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.report.web.WebWrite;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteWhereSheetAction implements ActionCMD {

    public String getCMD() {
        return "sheet_position";
    }


    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {

        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        ReportWebAttr reportWebAttr = sessionIDInfor.getContextBook().getReportWebAttr();
        if (reportWebAttr == null) {
            reportWebAttr = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
        }

        WebWrite webWrite = reportWebAttr.getWebWrite();

        // Even when the template does have an attribute, a missing WebWrite replaces the whole
        // attribute with the global one, and the WebWrite is then read from it.
        if (webWrite == null) {
            reportWebAttr = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
            webWrite = reportWebAttr.getWebWrite();
        }

        int sheetPosition = webWrite.getSheetPosition();

        PrintWriter writer = WebUtils.createPrintWriter(res);

        // The integer is sent as decimal text, for example "1", with no JSON wrapper.
        writer.write(sheetPosition + "");

        writer.flush();

        writer.close();
    }

}
