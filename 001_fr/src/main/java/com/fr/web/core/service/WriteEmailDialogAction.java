/*
 * Answers "write_email_dialog" by writing the sender address from the email configuration to the
 * response, or a fixed error message when no email manager is configured. An expired session goes
 * to the error handler instead.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *设计器中点击邮件填报图标时的操作 
 */
public class WriteEmailDialogAction implements ActionCMD{
	
	public String getCMD() {
		return "write_email_dialog";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		if (sessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "Sessiontime out");
			return;
		}
        EmailManager mgr = ConfigManager.getInstance().getEmailManager() ;
        // The writer is flushed and closed at the end, so nothing more can be written to this
        // response afterwards.
        PrintWriter writer = WebUtils.createPrintWriter(res) ;
        if(mgr != null){
        	writer.print(mgr.getFromEmailAddress());
        } else {
        	writer.print("邮箱参数配置不正确");
        }
        writer.flush();
		writer.close();

	}
}
