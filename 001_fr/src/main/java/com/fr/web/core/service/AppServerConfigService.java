/*
 * Serves op app_server by handing each request, together with a fixed set of three no-session
 * actions, to WebActionsDispatcher.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务器配置服务
 */
public class AppServerConfigService extends NoSessionIDService {
    /**
     * The array is static, so the same three action instances serve every request, including
     * concurrent ones.
     */
    private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
            new AppIsRegisteredAction(),
            new AppGetCompanyWebsiteAction(),
            new AppGetHelpWebsiteAction()
    };

    @Override
    public String actionOP() {
        return "app_server";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }
}
