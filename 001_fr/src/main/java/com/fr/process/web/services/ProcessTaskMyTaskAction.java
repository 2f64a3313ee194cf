/*
 * Answers the mytask command by rendering the processmytask.html template to the response with an
 * empty parameter map, so the page gets no server-side values.
 */
package com.fr.process.web.services;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 输出待我处理页面
 * 
 *
 */
public class ProcessTaskMyTaskAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "mytask";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		WebUtils.writeOutTemplate("/com/fr/process/web/html/processmytask.html",
				res, new HashMap());

	}

}
