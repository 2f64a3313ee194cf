/*
 * Serves the fs_set operation, the settings back end. Each request is routed to one of a fixed
 * table of command actions covering users, departments, posts, employees, company and custom
 * roles, reports, modules, connections, HTTP providers, template privileges and monitoring.
 * process first loads platform data and then gates the request. It goes on when the platform vote
 * permits access or when common-access authentication reports root. Otherwise it lets the vote
 * produce the response.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSContext;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置服务.
 */
public class FSSetService extends AbstractFSAuthService {

	/**
	 * The op value that routes requests to this service.
	 */
	public String actionOP() {
		return "fs_set";
	}

    /**
     * Static and built once, so every action instance in this table is shared by all requests to
     * this service and must not keep per-request state in fields.
     */
    private static ActionNoSessionCMD[] actions = {
            new FSSetAuthGetAllUserAction(),
            new FSSetAuthGetFilterUserInfoAction(),
            new FSSetAuthAddUserAction(),
            new FSSetAuthRemoveUserAction(),

            new FSSetAuthGetAllDepartAction(),
            new FSSetAuthGetSpecialDepartAction(),
            
            new FSSetAuthAddDepartAction(),
            new FSSetAuthRemoveDepartAction(),
            
            new FSSetAuthGetAllPostAction(),
            new FSSetAuthGetSepcialPostAction(),
            new FSSetAuthAddPostAction(),
            new FSSetAuthRemovePostAction(),
            
            new FSSetAuthGetAllEmployeeAction(),
            new FSSetAuthAddEmployeeAction(),
            new FSSetAuthRemoveEmployeeAction(),

            new FSSetAuthGetAllRoleAction(),
            new FSSetAuthGetCompanyRoleAuthAction(),
            new FSSetAuthGetCustomRoleAuthAction(),
            new FSSetAuthAddCompanyRoleAction(),
            new FSSetAuthAddCustomRoleAction(),
            new FSSetAuthRemoveCompanyRoleAction(),
            new FSSetAuthRemoveCustomRoleAction(),
            new FSSetAuthGetCustomRoleUserAction(),
            new FSSetAuthUpdateCustomRoleUserAction(),
            new FSSetAuthRemoveCustomRoleUserAction(),
            
            new FSSetAuthGetAllReportAction(),
            new FSSetAuthGetAllModuleAction(),
            new FSSetAuthGetDepartUserAction(),

            new FSSetAuthAddCompanyRoleESAction(), 
            new FSSetAuthAddCustomRoleESAction(),
            new FSSetAuthGetCompanyRoleESAction(), 
            new FSSetAuthGetCustomRoleESAction(),
            new FSSetAuthCheckESRoleAction(),
            new FSSetAuthGetDepAndCusRoleAction(),
            new FSSetAuthCheckESRoleAction(),
            new FSSetAuthGetAllRoleForESAction(),

            new FSSetAuthGetAllCompanyRoleAction(),
            new FSSetAuthGetAllCustomRoleAction(),

            new FSSetAuthGetConnectionInfo(),
            new FSSetAuthUpdateConnectionInfo(),
            
            new FSSetAuthGetCompanyRolePostAction(),
            new FSSetAuthGetFilterDPUsersAction(),
            new FSSetAuthGetFilterPostsAction(),
            new FSSetAuthRemoveCompanyRolePostAction(),
            new FSSetAuthAddCompanyRolePostAction(),
            new FSSetAuthGetEntryRolesAction(),
            new FSSetAuthGetUserAuthAction(),
            new FSSetAuthGetEntryUsersAction(),
            
            new FSSetAuthGetHttpProviderAction(),
            new FSSetAuthSetHttpProviderAction(),
            new FSSetAuthGetModuleUsersAction(),
            
            new FSSetAuthSaveAction(),
            
            new FSSetAuthGetTemplatePrivilegeAction(),
            new FSSetAuthTemplatePrivilegeSaveAction(),
            new FSSetAuthGetMonitorInfoAction(),
    };
	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
		
		// Runs on every request, before any privilege decision is made.
		FSContext.initData();
		
		PrivilegeVote vote = getFSVote(req, res);
		// A second check beside the vote, so a root login can reach the settings even when the
		// vote refuses.
		Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
		// A null authentication counts as not root, and the request then depends on the vote
		// alone.
		boolean isRoot = auth != null && auth.isRoot();
		if (!vote.isPermitted() && !isRoot) {
			// The vote writes its own response, and no action is dispatched.
			vote.action(req, res);
			return;
		} 
		//模块判断仍交给Action各自判断
		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
	}

}
