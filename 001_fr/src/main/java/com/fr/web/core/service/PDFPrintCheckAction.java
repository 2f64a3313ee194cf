/*
 * Answers the pt_check command with a plain status word for the session named by the sessionID
 * request parameter: error_1 when no session info is found, gening while its genpdfprint attribute
 * is true, and ok otherwise.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PDFPrintCheckAction extends ActionNoSessionCMD {


	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter pw = WebUtils.createPrintWriter(res);
		String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		
		if(sessionIDInfor == null){
			pw.print("error_1");
		} else{
			Boolean isGenPDF4Print = (Boolean)sessionIDInfor.getAttribute("genpdfprint");
			// A missing attribute counts as false, so a session that never set genpdfprint reports
			// ok.
			if(isGenPDF4Print != null && isGenPDF4Print.booleanValue()){
				pw.print("gening");
			} else{
				pw.print("ok");
			}
		}
		pw.flush();
		pw.close();	
	}

	public String getCMD() {
		return "pt_check";
	}
}
