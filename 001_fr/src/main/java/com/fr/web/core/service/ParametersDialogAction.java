/*
 * Handles parameters_d by applying the request's parameters to the stored session info and then
 * discarding its cached page sets, so pages built with the old values are not reused.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ParametersDialogAction implements ActionCMD {

	public String getCMD() {
		return "parameters_d";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		
		// An unknown or expired ID goes to the error handler with a time-out message naming the
		// ID.
		if(sessionIDInfor == null){
			ErrorHandlerHelper.getErrorHandler().error(req, res,  
					"SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		
		//保证早于重新设置pageSet的代码
		sessionIDInfor.applySessionIDInforParameters(req);
		
		//如果pageSet（sessionIDInfor改变参数）改变了就一定要clear
		sessionIDInfor.clearPageSet();
		// Both the normal and the print-preview page sets are cleared, since either may hold pages
		// from the old parameters.
		sessionIDInfor.clearPrintPreviewPageSet();
	}
}
