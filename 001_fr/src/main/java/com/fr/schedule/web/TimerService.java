/*
 * Serves the timer entry page when the schedule feature is available and the caller is root or
 * holds the schedule module privilege. In that case it writes the schedule page template with two
 * parameters. Every other case goes to the platform authorization error handler.
 */
package com.fr.schedule.web;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.VT4FR;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.web.core.service.NoSessionIDService;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 定时调度入口url
 */
public class TimerService extends NoSessionIDService {
	@Override
	public String actionOP() {
		return "timer";
	}

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, String op)
			throws Exception {
		// This check runs first, so an unsupported schedule feature yields the error even for root
		// users.
		if (!VT4FR.SCHEDULE.support()){
            PrivilegeVoteImpls.MP_AUTH_PLATFORM_ERROR.action(req,res);
            return;
        }
        Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
        long userid = ServiceUtils.getCurrentUserID(req);
        if ((authentication != null && authentication.isRoot()) ||
            ModuleControl.getInstance().hasScheduleModulePrivilege(userid)) {
			
			Map parameterMap = new HashMap();
            parameterMap.put("isEmbeded", "false");
            // The flag is passed as the text true or false, so that both values in the template
            // map are strings.
            parameterMap.put("isSupportFS", new Boolean(VT4FR.FS_BI.support()).toString());
			WebUtils.writeOutTemplate("/com/fr/schedule/web/html/schedule.html", res, parameterMap);
			return;
		}
		
        PrivilegeVoteImpls.MP_AUTH_PLATFORM_ERROR.action(req,res);
	}
}
