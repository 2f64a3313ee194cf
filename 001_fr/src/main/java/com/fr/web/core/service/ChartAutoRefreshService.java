/*
 * Serves the chartauto operation by dispatching to its single chart_auto_refresh action. The
 * licence check runs once, when the class is initialised, and every request is refused with
 * RegistEditionException when dynamic charts are not supported.
 */
package com.fr.web.core.service;

import com.fr.base.FRCoreContext;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * PC chart自动刷新页面
 * 
 */
public class ChartAutoRefreshService implements Service {
	
	private static boolean supportChartHtml = false;
	static{
		// The check is evaluated only once per class load, so a licence change has no effect on
		// this flag until the class is loaded again.
		supportChartHtml = VT4FR.isLicAvailable(FRCoreContext.getBytes()) && VT4FR.DYNAMIC_CHART.support();
	}
	
	private static ActionCMD[] actions = {
		new ChartAutoRefreshAction()
	};

	public ChartAutoRefreshService() {
	}

	public String actionOP() {
		return "chartauto";
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
		if (!supportChartHtml) {
			throw new RegistEditionException(VT4FR.DYNAMIC_CHART);
		}

		// The dispatcher picks the action from this fixed array, which contains only
		// ChartAutoRefreshAction.
		WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
	}
}
