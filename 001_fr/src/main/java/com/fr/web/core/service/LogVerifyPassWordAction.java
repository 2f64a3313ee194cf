/*
 * Handles "ah_verify_pw". The user name is taken from the existing HTTP session, and the password
 * parameter is checked in one of two ways. The root manager's password is compared with the
 * configured value; any other user is checked through the configured authentication provider. A
 * missing session, user name or password leaves the result false.
 */
package com.fr.web.core.service;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 校验已登录用户的密码(参数password)，返回{"success":true/false}
 */
public class LogVerifyPassWordAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "ah_verify_pw";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		boolean success = false;
		// false prevents a new session from being created just for this check.
		HttpSession session = req.getSession(false);
		String username = session == null ? null : PrivilegeInfoSessionMananger.getCurrentUserName(session);
		String password = WebUtils.getHTTPRequestParameter(req, "password");
		PrivilegeManager pm = PrivilegeManager.getInstance();
		// The root manager is tested first, so that account never goes through the provider.
		if (username != null && password != null && ComparatorUtils.equals(username, pm.getRootManagerName())) {
			// 系统管理员的密码是权限配置中的, 与登录时一样
			success = ComparatorUtils.equals(password, pm.getRootManagerPassword());
		} else if (username != null && password != null) {
			AuthenticationProvider provider = pm.getAuthenticationProvider();
			try {
				success = provider.authenticate(new UsernamePasswordAuthentication(username, password));
			} catch (Exception e) {
				// 认证出错即校验失败
				success = false;
			}
		}
		JSONObject jo = new JSONObject();
		// The result is printed in every case, false included.
		jo.put("success", success);
		WebUtils.printAsJSON(res, jo);
	}
}
