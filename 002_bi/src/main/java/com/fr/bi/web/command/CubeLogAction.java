/*
 * Answers "get_cube_log" by writing the log manager's JSON as the response body, without reading
 * any request parameter.
 */
package com.fr.bi.web.command;

import com.fr.bi.log.BILogManager;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CubeLogAction extends AbstractCmdAction {

	@Override
	public String getCMD() {
		return "get_cube_log";
	}

	@Override
	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {

	     WebUtils.printAsJSON(res, BILogManager.getInstance().createJSON());

	}

	

}
