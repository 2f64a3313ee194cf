/*
 * Serves the "fr_analysis" op for session-bound analysis commands. It first checks the license,
 * then lets WebActionsDispatcher pick one of the five ActionCMD handlers by command name and run
 * it with the session ID.
 */
package com.fr.adhoc.web.core.service;

import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.stable.StableUtils;
import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ADHOCAnalysisService implements Service {
	
	/**
	 * One instance of each handler is created with this service and reused for every request it
	 * dispatches.
	 */
	private ActionCMD[] actions = new ActionCMD[] { new ADHOCWriteContentAction(), new ADHOCGetCalNamesAction(),
			new ADHOCGetSortParentAction(),new ADHOCGetGroupNameAction(),new ADHOCGetCellCategoryAction()};

	public String actionOP() {
		return "fr_analysis";
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
		if(!isSupportAnalysis()){
			throw new RegistEditionException(VT4FR.DATA_ANALYSIS);
		}
		WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
	}

	/**
	 * The license bytes must validate and the data-analysis feature must be supported. Otherwise
	 * process throws RegistEditionException before any dispatch.
	 */
	private boolean isSupportAnalysis() {
		return VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.DATA_ANALYSIS.support();
	}

}
