/*
 * Handles "simple_delete_w_data" by resolving the report session from sessionID and passing it,
 * with the request and response, to InsertUpdateService.simpleDeleteRecord.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 填报时直接删除选中的若干单元格所在的行(参数ccols、crows以逗号分隔，reportIndex)
 */
public class WriteSimpleDeleteDataAction implements ActionCMD {

    public String getCMD() {
        return "simple_delete_w_data";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // An unknown or expired session is reported as a timeout, and InsertUpdateService is not
        // called.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        InsertUpdateService.simpleDeleteRecord(sessionIDInfor, req, res);
    }
}
