/*
 * Handles "simple_append_w_data" by resolving the report session from sessionID and passing it,
 * with the request and response, to InsertUpdateService.simpleInsertRecord.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 填报时只插入行而不重新计算关联单元格(参数ccols、crows、beforePoint、count、reportIndex)
 */
public class WriteSimpleAppendDataAction implements ActionCMD {

    public String getCMD() {
        return "simple_append_w_data";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // An unknown or expired session is reported as a timeout, and InsertUpdateService is not
        // called.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        InsertUpdateService.simpleInsertRecord(sessionIDInfor, req, res);
    }
}
