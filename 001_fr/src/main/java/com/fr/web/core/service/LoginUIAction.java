/*
 * Serves the login entry page. Until a system password is set, it shows the system manager setup
 * page instead. An already authenticated user is redirected to a local fr_from, to the forward
 * URL, or to an info page. Anyone else gets whatever the registered LoginUIExecutor renders.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.general.Inter;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginUIAction extends ActionNoSessionCMD {

    @Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// This check comes before any authentication lookup, so no login page is shown while the
		// system password is unset. The setup page gets the company name with a localized suffix,
		// and isSupportFS as the string "false".
		if (!PrivilegeManager.getInstance().hasSetFSSystemPW()) {
			HashMap map = new HashMap();
			map.put("company", FRContext.getCompanyName() + Inter.getLocText("DashBoard-ReportManagementPlatform"));
	        map.put("isSupportFS","false");
			WebUtils.writeOutTemplate("/com/fr/fs/web/system_manager_set.html", res, map);
			return;
		}
		
		Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
		if (auth != null && auth.isAuthenticated()) {
			String from = WebUtils.getHTTPRequestParameter(req, "fr_from");
			// The raw fr_from is checked with LoginAction.isLocalTarget and CJK-encoded only for
			// the redirect. A non-local or empty value falls through to the forward URL.
			if(StringUtils.isNotEmpty(from) && LoginAction.isLocalTarget(req, from)) {
				res.sendRedirect(CodeUtils.cjkEncode(from));
			} else if (StringUtils.isNotEmpty(PrivilegeManager.getInstance().getForwardUrl())) {
				res.sendRedirect(TemplateUtils.render(PrivilegeManager.getInstance().getForwardUrl()));
			} else {
				Map map = new HashMap();
				map.put("fr_info", auth.getPrincipal() + " has Logged!");
				WebUtils.writeOutTemplate("/com/fr/web/platform/html/info.html", res, map);
			}
		} else {
			// With the default executor nothing is written, so a login page appears only after
			// another executor has been registered with LoginUIFactory.
			LoginUIFactory.createLoginUI(req, res);
		}
	}

    public String getCMD() {
        return "ah_loginui";
    }
}
