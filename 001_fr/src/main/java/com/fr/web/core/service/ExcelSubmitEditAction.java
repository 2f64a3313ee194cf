/*
 * Renames an Excel submit task for es_edit using the id and taskname parameters. It replies with
 * the DAO's update result as success, or with an error.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcelSubmitEditAction  extends ActionNoSessionCMD {
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// Parsed before any output, so a missing or non-numeric id throws out of the action with
		// no JSON reply.
		long id = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "id"));
		String name = WebUtils.getHTTPRequestParameter(req, "taskname");

		PrintWriter pw = WebUtils.createPrintWriter(res);
		JSONObject jo = new JSONObject();
		// A negative id or a blank name is rejected without touching the DAO.
		if(id < 0 || StringUtils.isBlank(name)){
			jo.put("error", "param is illegal!");
		}else{
			try{
				jo.put("success", ExcelSubmitTaskDAO.getInstance().updateName(id, name));
			}catch(Exception e){
				FRContext.getLogger().error(e.getMessage(), e);
				jo.put("error", e.getMessage());
			}
		}
		
		jo.write(pw);
		pw.flush();
		pw.close();
	}
	
	
	public String getCMD() {
		return "es_edit";
	}

}
