/*
 * Binds the op name auth_loginui to a LoginUIAction, creating a new one on each createAction call.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;

/**
 * 页面登录
 */
public class LogInUIServiceForOld extends OpServiceForOld {
    @Override
    public String actionOP() {
        return "auth_loginui";
    }

    @Override
    public ActionNoSessionCMD createAction() {
        return new LoginUIAction();
    }
}
