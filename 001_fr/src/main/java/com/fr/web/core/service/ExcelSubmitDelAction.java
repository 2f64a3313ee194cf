/*
 * Deletes Excel submit tasks for es_del, using an ids parameter shaped like a bracketed list, and
 * replies with either success or an error.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 删除Excel提交任务
 *
 */
public class ExcelSubmitDelAction extends ActionNoSessionCMD {
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String idString = WebUtils.getHTTPRequestParameter(req, "ids");
		
		JSONObject jo = new JSONObject();
		PrintWriter pw = WebUtils.createPrintWriter(res);
		
		if(idString == null || idString.trim().length() <= 2){
			jo.put("error", "ids is null");
		}else{
			// The first and last characters are cut off and the rest is split on commas. So [5,7]
			// gives 5 and 7, while [,] gives an empty array and the second ids error.
			String[] idStrs = idString.substring(1, idString.length() - 1).split(",");
			if(idStrs.length <= 0){
				jo.put("error", "ids is null");
			}else{
				try{
					boolean success = true;
					for(int i = 0; i < idStrs.length; i++){
						long id = Long.parseLong(idStrs[i]);
						// Deletion stops at the first failed ID, and the earlier ones stay
						// deleted. A non-numeric ID throws into the catch below.
						success = ExcelSubmitTaskDAO.getInstance().deleteByID(id);
						if(!success){
							break;
						}
					}
					if(!success){
						jo.put("error", "Do delete task failed!");
					}else{
						jo.put("success", true);
					}
				}catch(Exception e){
					FRContext.getLogger().error(e.getMessage(), e);
					jo.put("error", e.getMessage());
				}
			}
		}
		
		jo.write(pw);
		pw.flush();
		pw.close();
	}
	
	public String getCMD() {
		return "es_del";
	}

}
