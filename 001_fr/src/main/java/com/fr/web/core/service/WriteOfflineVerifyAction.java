/*
 * Handles "write_offline_verify" by running the value checks on the session's report and sending
 * the collected results as a JSON array through the offline writer. With a "reportIndex" parameter
 * only that sheet is checked; otherwise all are checked. The verify helpers append their entries
 * to the shared array, and a missing session adds a single timeout entry instead.
 */
package com.fr.web.core.service;

import com.fr.base.OfflineUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteOfflineVerifyAction implements ActionCMD {
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith
				.getSessionIDInfor(sessionID);
		JSONArray ja = new JSONArray();
        // Becomes false only when the session is missing; failed checks are reported inside the
        // array the helpers fill.
        boolean success = true;
        if(sessionIDInfor == null){
            success = false;
        } else {
       	   String reportIndex = WebUtils.getHTTPRequestParameter(req, "reportIndex");
           // The index is parsed with Integer.parseInt, so a non-numeric value throws rather than
           // falling back to checking all sheets.
           if(reportIndex != null){
               WriteVerifyAction.checkValueVerifyByReportIndex(req, 
           		                                               false, 
           		                                               sessionIDInfor, 
           		                                               Integer.parseInt(reportIndex), 
           		                                               ja);
           } else {
        	   WriteVerifyAction.checkAllValueVerify(req, 
        		                                    false, 
        		                                    sessionIDInfor, 
        		                                    ja);
           }
       }
        
        // Example: an expired session yields [{"fr_verifyinfo":{"success":false,"info":"Session
        // timeout"}}].
        if(!success) {
        	JSONObject verifyinfo = new JSONObject();
    		JSONObject fr_verifyinfo = new JSONObject();
    		fr_verifyinfo.put("success", false);
    		fr_verifyinfo.put("info", "Session timeout");
    		verifyinfo.put("fr_verifyinfo", fr_verifyinfo);
    		ja.put(verifyinfo);
        }

		PrintWriter writer = WebUtils.createPrintWriter(res);
		OfflineUtils.offlineWrite(req, res, writer, ja);
	}

	public String getCMD() {
		return "write_offline_verify";
	}

}
