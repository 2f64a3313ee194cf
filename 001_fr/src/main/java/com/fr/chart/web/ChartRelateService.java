/*
 * Routes requests for the "chartrelate" operation to one of two chart action commands through
 * WebActionsDispatcher. This only happens when a static flag allows interactive charts; otherwise
 * every request is refused with a RegistEditionException.
 */
package com.fr.chart.web;

import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.stable.StableUtils;
import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChartRelateService implements Service {
	/**
	 * Set only in the static block, so its value stays fixed for the life of the loaded class.
	 */
	private static boolean supportChartInteractive;
	static {
		// Both the VT4FR license check and the INTERACTIVE_CHART feature check must pass.
		supportChartInteractive = VT4FR.isLicAvailable(StableUtils
				.getBytes())
				&& VT4FR.INTERACTIVE_CHART.support();
	}
	
    /**
     * Shared by all requests; the dispatcher picks one of these by command.
     */
    private static ActionCMD[] actions = new ActionCMD[]{
    	new ChartPopIframeAction(),
    	new ChartMapLayerAction()
    };
	
	public String actionOP() {
		return "chartrelate";
	}

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
    	if(!supportChartInteractive) {
    		throw new RegistEditionException(VT4FR.INTERACTIVE_CHART);
    	}
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
    }

}
