/*
 * Reports, as JSON, whether error logging is on, the server log level, and the error log rows
 * selected by the startTime and endTime request parameters. The two times go into a parameter name
 * space under START_TIME and END_TIME. That name space is pushed onto a calculator, which the
 * error log table data receives when it builds its model. Each row yields the report name, a time
 * cut to 19 characters, and the error both in full and shortened to 35 characters.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.base.ParameterMapNameSpace;
import com.fr.general.FRLevel;
import com.fr.general.LogConfig;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.log.ErrorLogDetailTableData;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerConfigGetLogInfoAction extends ActionNoSessionCMD {
    /**
     * This is the length of text kept from the time column, so a value shaped like yyyy-MM-dd
     * HH:mm:ss.S is cut to yyyy-MM-dd HH:mm:ss.
     */
    private static final int TIMESPLITLENGTH=19;
    /**
     * Errors longer than this many characters are shortened for the summary field and have "..."
     * appended, so a 50-character error shows as 35 characters plus the ellipsis, 38 in all.
     */
    private static final int OMISSIONLENGTH=35;
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		JSONObject jo=new JSONObject();
		PrintWriter pr=WebUtils.createPrintWriter(res);
        LogConfig lc = ConfigManager.getInstance().getLogConfig();
        boolean isErrorRecord = lc.isRecordErr();
		jo.put("iserrorrecord", isErrorRecord);
		
		// The raw server log level is mapped to its FRLevel and sent as text.
		String logLevel = String.valueOf(FRLevel.getByLevel(ConfigManager.getInstance().getServerLogLevel()));
        jo.put("loglevel", logLevel);
        
        HashMap parameterMap = new HashMap();
        parameterMap.put("START_TIME", WebUtils.getHTTPRequestParameter(req, "startTime"));
        parameterMap.put("END_TIME", WebUtils.getHTTPRequestParameter(req, "endTime"));
        ParameterMapNameSpace ns=ParameterMapNameSpace.create(parameterMap);
        Calculator ca = Calculator.createCalculator();
        // Pushing the name space makes START_TIME and END_TIME available to the table data when
        // createDataModel evaluates it.
        ca.pushNameSpace(ns);
        ErrorLogDetailTableData eldtd = new ErrorLogDetailTableData();
        DataModel dm = eldtd.createDataModel(ca);       
        JSONArray ja = new JSONArray();
        int len = dm.getRowCount();
        for(int i=0; i<len; i++){
            JSONObject logjo = new JSONObject();           
            logjo.put("reportname", dm.getValueAt(i, 0));
            // String.valueOf turns a null cell into the text "null", so the length checks below
            // never see a null reference.
            String time = String.valueOf(dm.getValueAt(i, 1));
            time = time.length() > TIMESPLITLENGTH ? time.substring(0, TIMESPLITLENGTH) : time;
            logjo.put("logtime", time);
           String error = String.valueOf(dm.getValueAt(i, 2));
           String subError = null;
            // Only text strictly longer than 35 characters is cut, so an error of exactly 35
            // characters is kept whole.
            if(StringUtils.isNotEmpty(error) && error.length()>OMISSIONLENGTH){
                subError = error.substring(0, OMISSIONLENGTH);
                subError += "...";
            }else{
                subError = error;
            }
            // Both forms are sent: detailError carries the full text and error carries the short
            // summary.
            logjo.put("detailError", error);
            logjo.put("error", subError);
            ja.put(logjo);
        }
        jo.put("loginfo", ja);
		pr.print(jo);
		pr.flush();
		pr.close();
	}
	public String getCMD() {
		return "sc_get_loginfo";
	}
	
	
	
}
