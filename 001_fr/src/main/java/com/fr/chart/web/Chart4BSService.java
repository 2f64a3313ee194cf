/*
 * Serves requests whose op is "chart" by passing them, with the session ID, to the shared
 * dispatcher along with its one action, ChartWriteHtmlAction.
 */
package com.fr.chart.web;

import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 图表在浏览器端画图(op=chart)的服务: 取出会话中保存的图表属性
 */
public class Chart4BSService implements Service {

    /**
     * Static, so one action instance serves all requests.
     */
    private static ActionCMD[] actions = new ActionCMD[]{
            new ChartWriteHtmlAction()
    };

    public String actionOP() {
        return "chart";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
    }
}
