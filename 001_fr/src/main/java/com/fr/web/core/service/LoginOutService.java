/*
 * Groups the six login, logout and single sign-on actions under the op fr_auth and passes each
 * request, with the whole list, to WebActionsDispatcher without requiring a session ID.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登录登出服务
 */
public class LoginOutService extends NoSessionIDService {

    public String actionOP() {
        return "fr_auth";
    }
    
    /**
     * Static and shared by every request; an action must be listed here to be passed to the
     * dispatcher under this service.
     */
    private static ActionNoSessionCMD[] actions = {
        new LoginUIAction(),
        new LoginAction(),
        new SingleSignOnAction(),
        new LogoutAction(),
        new SingleSignOutAction(),
        new LogVerifyPassWordAction()
    };

    /**
     * 处理 提交的action
     */
    public void process(HttpServletRequest req, HttpServletResponse res,String op) throws Exception {
        // The op argument is not consulted; the full array goes to the dispatcher.
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }
}
