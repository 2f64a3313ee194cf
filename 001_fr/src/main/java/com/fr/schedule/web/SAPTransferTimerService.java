/*
 * Serves the SAP transfer timer sync page under the op code sapsyn. When the schedule feature is
 * supported and the requester authenticates as root, the page template is written to the response.
 * Every other caller, including one with no authentication, gets the platform's
 * authorization-error response.
 */
package com.fr.schedule.web;

import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.general.VT4FR;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.web.core.service.NoSessionIDService;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 显示SAP转数器定时同步界面
 *
 */

public class SAPTransferTimerService extends NoSessionIDService {

	@Override
	public String actionOP() {
		return "sapsyn";
	}
	
	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
		// Without schedule support the request ends here and nothing is written.
		if(!VT4FR.SCHEDULE.support()) {
			return;
		}
		FSAuthentication authen = FSAuthenticationManager.exAuth4FineServer(req);
		if (authen != null && authen.isRoot()) {
			WebUtils.dealWithTemplate("/com/fr/schedule/web/html/schedule_saptransfer.html", res);
		} else {
			PrivilegeVoteImpls.MP_AUTH_ERROR.action(req, res);
		}
	}
}
