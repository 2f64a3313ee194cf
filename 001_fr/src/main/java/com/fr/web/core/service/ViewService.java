/*
 * Handles requests whose op is "fr_view" and hands them to one of the six analysis actions listed
 * below. A license check that includes the data analysis feature must pass before dispatching. If
 * it fails, RegistEditionException is thrown and no action runs.
 */
package com.fr.web.core.service;

import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.stable.StableUtils;
import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewService implements Service {
	/**
	 * One instance of each action is created once, statically, and shared by every request. The
	 * whole array is passed to the dispatcher on each call.
	 */
	private static ActionCMD[] actions = {
		new ViewContentAction(),
		new ViewSortAction(),
		new ViewDoFilterAction(),
		new ViewGetFilterInfoAction(),
		new ViewGetFilterItemAction(),
		new ViewGroupGetTypeAction()
		};

	public ViewService() {
	}

	public String actionOP() {
		return "fr_view";
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {

		ViewAuthFRAction.getInstance();
		// Both the license check on StableUtils.getBytes() and the DATA_ANALYSIS feature must
		// pass. The && means the feature is not checked when the license is unavailable.
		if(!isSupportAnalysis()) {
			throw new RegistEditionException(VT4FR.DATA_ANALYSIS);
		}
		
		WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
	}
	
	private boolean isSupportAnalysis() {
		return VT4FR.isLicAvailable(StableUtils.getBytes()) &&
				VT4FR.DATA_ANALYSIS.support();
	}
}
