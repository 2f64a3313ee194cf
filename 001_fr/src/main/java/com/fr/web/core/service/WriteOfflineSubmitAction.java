/*
 * Handles "write_offline_submit" by submitting the session's shown write workbook against its
 * template, then replying through the offline writer with a JSON array that holds one
 * fr_submitinfo object. A "reportIndex" parameter limits the submit to that sheet; without it the
 * whole book is submitted. A missing session or a WriteException reports success false. When the
 * template is not set to submit, success is sent as an empty string.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.OfflineUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;
import com.fr.write.WriteException;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteOfflineSubmitAction implements ActionCMD {
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith
				.getSessionIDInfor(sessionID);
		// Both default to true; setSubmit changes only after a submit that did not throw.
		boolean success = true;
		boolean setSubmit = true;
		
        // With no session, setSubmit stays true, so the reply carries success false.
        if(sessionIDInfor == null){
            success = false;
        } else {
        	try {
        		String reportIndex = WebUtils.getHTTPRequestParameter(req, "reportIndex");
                TemplateWorkBook templateBook = sessionIDInfor.getWorkBookDefine();

        		if(reportIndex != null){
                    // A non-numeric reportIndex throws NumberFormatException, which the
                    // WriteException handler below does not catch.
                    ReportUtils.submit((WriteWorkBook)sessionIDInfor.getWorkBook2Show(), 
                    		             templateBook,
                    		             ReportWebUtils.dealWithReportParameters(sessionIDInfor.getWorkBookDefine(),
                    		            		                                     sessionIDInfor.getParameterMap4Execute()), 
                    		             Integer.parseInt(reportIndex),
                    		             false);
        		} else {
                    ReportUtils.submit((WriteWorkBook)sessionIDInfor.getWorkBook2Show(), 
    		             					 templateBook,
    		             					 ReportWebUtils.dealWithReportParameters(sessionIDInfor.getWorkBookDefine(),
    		            		                                                      sessionIDInfor.getParameterMap4Execute()));
        		}
        		
        		// Only reached when submit succeeded; after a WriteException, setSubmit keeps true
        		// so the false result is reported.
        		setSubmit = WriteSubmitReportAction.isSetSubmit(templateBook, reportIndex) ;
        	} catch (WriteException e) {
        		FRContext.getLogger().error(e.getMessage(),e);
        		success = false;
        	}
        }

		PrintWriter writer = WebUtils.createPrintWriter(res);
		JSONArray ja = new JSONArray();
		JSONObject fr_submitinfo = new JSONObject();
		JSONObject submitinfo = new JSONObject();
		// Example: a successful submit on a template not set to submit gives
		// {"fr_submitinfo":{"success":"","failinfo":""}} inside the array.
		if(setSubmit){
			fr_submitinfo.put("success", success);
		}else{
			fr_submitinfo.put("success", "");
		}
		// failinfo is always empty, even on failure; the error itself is only logged.
		fr_submitinfo.put("failinfo", "");
		submitinfo.put("fr_submitinfo", fr_submitinfo);
		ja.put(submitinfo);
		OfflineUtils.offlineWrite(req, res, writer, ja);
	}

	public String getCMD() {
		return "write_offline_submit";
	}

}
