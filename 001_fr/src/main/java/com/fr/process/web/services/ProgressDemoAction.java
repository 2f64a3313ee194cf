/*
 * Answers the ps_demo command by rendering the processdemo.html template with an empty,
 * unmodifiable parameter map.
 */
package com.fr.process.web.services;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProgressDemoAction extends ActionNoSessionCMD{

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		WebUtils.writeOutTemplate("/com/fr/process/web/html/processdemo.html", res, Collections.EMPTY_MAP);
	}

	public String getCMD() {
		return "ps_demo";
	}

}
