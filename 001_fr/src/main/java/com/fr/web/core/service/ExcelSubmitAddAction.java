/*
 * Creates an Excel submit task for es_add from task_name and report_path, both CJK-decoded, and
 * writes one JSON object: the saved task's JSON on success, otherwise an error entry.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTask;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;

import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Excel提交添加任务Action
 *
 */
public class ExcelSubmitAddAction  extends ActionNoSessionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String name = CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "task_name"));
		String reportPath = CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "report_path"));
		
		JSONObject jo = new JSONObject();
		PrintWriter pw = WebUtils.createPrintWriter(res);
		
		// The name is checked before the path, so when both are blank only the name error is
		// returned.
		if(StringUtils.isBlank(name)){
			jo.put("error", "name is null!");
		}else if(StringUtils.isBlank(reportPath)){
			jo.put("error", "path is null!");
		}else{
			try{
				ExcelSubmitTask task = new ExcelSubmitTask();
				task.setName(name);
				task.setReportPath(reportPath);
				task.setCreateTime(new Date());
				ExcelSubmitTaskDAO.getInstance().save(task);
				// The task is stamped with the current time and saved before its JSON replaces the
				// empty reply. A save failure is logged and its message is sent back as the error.
				jo = task.createJSONObject();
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
		return "es_add";
	}
	
}
