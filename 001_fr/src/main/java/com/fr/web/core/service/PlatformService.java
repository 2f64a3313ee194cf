/*
 * Serves the fr_pm op: each request is authenticated first, and only when the resulting vote
 * permits it is the request dispatched to the platform commands. access builds credentials from
 * the request with AuthenticationFactory, checks them with the privilege manager's authentication
 * provider and maps the outcome to one of three votes.
 */
package com.fr.web.core.service;

import com.fr.general.FRLogger;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PlatformService extends NoSessionIDService {

	public String actionOP() {
		return "fr_pm";
	}
	
	/**
	 * 处理权限问题
	 *
	 * @param req 请求
	 * @return 投票箱
	 */
	private PrivilegeVote access(HttpServletRequest req) {
		PrivilegeManager pm = PrivilegeManager.getInstance();
		AuthenticationProvider authenticationProvider = pm.getAuthenticationProvider();
		Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
		// A request yielding no credentials gets the same vote as a rejected login.
		if (authentication == null) {
			return PrivilegeVoteImpls.MP_AUTH_ERROR;
		}
		try {
			boolean authen = authenticationProvider.authenticate(authentication);
			return authen ? PrivilegeVoteImpls.SUCCESS : PrivilegeVoteImpls.MP_AUTH_ERROR;
		} catch (Exception e) {
			// A provider exception is logged and given its own platform-error vote, distinct from
			// a failed login.
			FRLogger.getLogger().error(e.getMessage());
			return PrivilegeVoteImpls.MP_AUTH_PLATFORM_ERROR;
		}
	}
	
	/**
	 * Shared across all requests. Only these four pm_ actions are reachable through this service.
	 */
	private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
		new PlatformViewSessionAction(), new PlatformIntroduceAction(), new PlatformDataConnectAction(), new PlatformGenerateAction()
	};
	
	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
		//判断权限
		PrivilegeVote vote = access(req);
		// The vote acts on the request and response for every outcome, success included, before
		// the permission test decides whether dispatch goes ahead.
		vote.action(req, res);
		if (!vote.isPermitted()) {
			return;
		}
		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
	}
}
