/*
 * Serves the chartlink op. A static block decides once, at class load, whether interactive charts
 * are licensed and available, and it builds the single-entry action list. process rejects every
 * request when that check failed; otherwise it hands the request to the dispatcher together with
 * those actions.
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

/**
 * 联动图表的Service
 */
public class ReportRelateChartService implements Service {

    /**
     * The initial true is replaced by the static block before any method can run.
     */
    private static boolean supportChartInteractive = true;
    /**
     * Holds one ChartRefreshRelateDataAction, the only command this service can dispatch.
     */
    private static ActionCMD[] actions;

    static {
        supportChartInteractive = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.INTERACTIVE_CHART.support();
        actions = new ActionCMD[]{
                new ChartRefreshRelateDataAction()
        };
    }

    @Override
    public String actionOP() {
        return "chartlink";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // When the feature is unavailable, an edition exception naming the interactive chart
        // feature is thrown instead of dispatching.
        if (!supportChartInteractive) {
            throw new RegistEditionException(VT4FR.INTERACTIVE_CHART);
        }
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
    }
}
