/*
 * Handles "delete_w_data". It resolves the report session and calls
 * InsertUpdateService.smartDeleteOrUndeleteRecord with true; the undelete command uses the same
 * method with false.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 填报时删除选中单元格所在的扩展区域(参数ccolumn、crow、reportIndex)
 */
public class WriteDeleteDataAction implements ActionCMD {

    public String getCMD() {
        return "delete_w_data";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // An unknown or expired session is reported as a timeout, and nothing is deleted.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        InsertUpdateService.smartDeleteOrUndeleteRecord(sessionIDInfor, req, res, true);
    }
}
