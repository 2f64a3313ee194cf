/*
 * Handles "save_e_data": after checking the session, it passes the request to the inherited
 * saveData and does no further work.
 */
package com.fr.view.web.service;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.service.SaveDataAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EditSaveDataAction extends SaveDataAction implements ActionCMD {
	@Override
	public String getCMD() {
		return "save_e_data";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID);
		//sessionid过期
		if (sessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
			return;
		}

		saveData(sessionIDInfor, req, res);
	}
}
