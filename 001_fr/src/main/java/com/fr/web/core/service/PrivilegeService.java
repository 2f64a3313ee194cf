/*
 * Groups the privilege setup actions under the op name fr_p_e and hands each request to
 * WebActionsDispatcher together with the full list of actions.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeService extends NoSessionIDService {

	public String actionOP() {
		return "fr_p_e";
	}
	
	/**
	 * Created once when the class loads, so every request shares these 17 instances and any state
	 * they keep in fields.
	 */
	private static ActionNoSessionCMD[] actions = {
		new PrivilegeLoginOptionSaveAction(),
		new PrivilegeLoginOptionGetAction(),
		new PrivilegePlatformListRolesAction(),
		new PrivilegeRefreshRolesAction(),
		new PrivilegeAuTableDataSaveAction(),
		new PrivilegeAuLdapSaveAction(),
		new PrivilegeAuHttpSaveAction(),
		new PrivilegeCreateRowsAction(),
		new PrivilegeCreateRowsTableTreeAction(),
		new PrivilegeStoreRoleControlAction(),
		new PrivilegeDataSourceTableTreeAction(),
		new PrivilegeReportletsGetAction(),
		new PrivilegeConnectionsGetAction(),
		new PrivilegeRolesGetAction(),
		new PrivilegeRolesDetailSaveAction(),
		new PrivilegeNoControlSaveAction(),
		new PrivilegeAuNoSaveAction()
	};

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res,
			String op) throws Exception {
		// The op argument is not passed on; the dispatcher picks among the actions.
		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
	}

}
