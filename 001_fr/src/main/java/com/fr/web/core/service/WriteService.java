/*
 * Handles the "fr_write" operation for online report filling. The license check runs once when the
 * class loads. Each request then finds its report session, applies any cell edits sent in
 * "reportXML" through WriteCalCellAction, and passes the request to WebActionsDispatcher along
 * with a fixed table of action commands. The static action instances are shared by every request
 * this service handles.
 */
package com.fr.web.core.service;

import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.report.cell.CellElement;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteService implements Service {

	/**
	 * Set once in the static block below and never changed afterwards, so a server that lacks the
	 * license or the online-write feature rejects every call to process.
	 */
	private static boolean supportWrite = true;
	
    static {
    	supportWrite = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.ONLINE_WRITE.support();
    }
    //不再区分‘编辑’还是‘填报’，所有操作均为填报
    public String actionOP() {
        return "fr_write";
    }

    /**
     * Each entry exposes a command name through getCMD, for example "write_verify" or
     * "submit_w_report". The whole array goes to the dispatcher on every request.
     */
    private static ActionCMD[] actions = new ActionCMD[]{
        new WriteCalCellAction(),
        new WriteReadContentStreamAction(),
        new WriteAppendDataAction(),
        new WriteDeleteDataAction(),
        new WirteUndeleteDataAction(),
        new WriteVerifyAction(),
        new WritePresentAction(),
        new WriteSaveContentAction(),
        new WriteSubmitReportAction(),
        new WriteImportExcelDataAction(),
        new WriteShortCutsAction(),
        new WriteSimpleDeleteDataAction(),
        new WriteSimpleAppendDataAction(),
        new WriteRefreshDataAction(),
        new WriteWhereSheetAction()
    };

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
    	// This check comes before any session lookup, so an unlicensed server fails with
    	// RegistEditionException even for a valid session.
    	if (!supportWrite) {
    		throw new RegistEditionException(VT4FR.ONLINE_WRITE);
    	}
        WriteAuthFRAction.getInstance();
        // Get Report
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // An expired or unknown session is reported through the error handler, and nothing is
        // dispatched.
        if(sessionIDInfor == null){
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        String reportXMLStr = WebUtils.getHTTPRequestParameter(req, "reportXML");
        CellElement editCell = null;
        // Cell edits are applied before dispatch, so the action that runs next works on the
        // updated cell values.
        if(StringUtils.isNotEmpty(reportXMLStr)){
            WriteCalCellAction wcca = new WriteCalCellAction();
            wcca.modifyCellElementValue(sessionIDInfor, req, reportXMLStr);
        }
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
    }

}
