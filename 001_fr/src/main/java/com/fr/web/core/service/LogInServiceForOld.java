/*
 * Binds the op name auth_logout to a LogoutAction, creating a new one on each createAction call.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;

/**
 * 登出服务
 */
public class LogInServiceForOld extends OpServiceForOld {
    @Override
    public String actionOP() {
        return "auth_logout";
    }

    @Override
    public ActionNoSessionCMD createAction() {
        return new LogoutAction();
    }
}
