/*
 * Reports which kind of data control the configuration currently uses, as a JSON array for the
 * console's table-data sync menu. Callers without the custom-module privilege get an empty
 * response instead of an exception.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.FSConstants;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerModuleTableDataSyncMenuAction extends ActionNoSessionCMD {

	public FSManagerModuleTableDataSyncMenuAction() {
		super();
	}
	
	public String getCMD() {
		return "tableDataSync_menu";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		
		long userid = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
			// Returning here writes nothing to the response, unlike the sibling actions that throw
			// NoPrivilegeException.
			return;
		}
		
		JSONArray ja = new JSONArray();
		
		int controlType = FSConfig.getInstance().getControl().getControlType(); 
		
		// The control type is mapped to a client code: HSQLDAO gives [{"controlType":0}] and
		// TABLEDATA gives [{"controlType":1}]. Any other type leaves the array empty, so the reply
		// is "[]".
		if(controlType == FSConstants.CONTROL.HSQLDAO) {
			
			JSONObject jo = new JSONObject();
			jo.put("controlType", 0);
			ja.put(jo);
			
		} else if(controlType == FSConstants.CONTROL.TABLEDATA) {
			
			JSONObject jo = new JSONObject();
			jo.put("controlType", 1);
			ja.put(jo);
		}
		
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.write(ja.toString());
		writer.flush();
		writer.close();
	}
}
