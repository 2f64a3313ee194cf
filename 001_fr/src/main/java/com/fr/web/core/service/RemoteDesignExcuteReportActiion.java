/*
 * Runs a report sent by the remote designer. The request body is read as a workbook and the pars
 * parameter is parsed from JSON into a parameter map. The workbook is then executed with the page
 * actor and exported straight to the response stream.
 */
package com.fr.web.core.service;

import com.fr.general.GeneralUtils;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.stable.ActorFactory;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计执行报表
 */
public class RemoteDesignExcuteReportActiion implements ActionCMD4RemoteDesign {

	public void actionCMD4User(HttpServletRequest req,
			HttpServletResponse res, UserEnv users, Object fileLock)
			throws Exception {

		WorkBook orgTpl = new WorkBook();
		orgTpl.readStream(req.getInputStream());
		// The map holds whatever key/value pairs the pars JSON object carries and is passed
		// unchanged to execute.
		Map parameterMap = GeneralUtils.jsonString2Map(WebUtils.getHTTPRequestParameter(req, "pars"));
		PageWorkBook tpl = (PageWorkBook) orgTpl.execute(parameterMap, ActorFactory.getActor("page"));
		((PageRWorkBook) tpl).export(res.getOutputStream());
	}

	public String getCMD() {
		return "design_execute_report";
	}

}
