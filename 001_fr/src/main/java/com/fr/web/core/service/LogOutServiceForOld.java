/*
 * Binds the op name auth_login to a LoginAction, creating a new one on each createAction call.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;

/**
 * 登录服务
 */
public class LogOutServiceForOld extends OpServiceForOld {
    @Override
    public String actionOP() {
        return "auth_login";
    }

    @Override
    public ActionNoSessionCMD createAction() {
        return new LoginAction();
    }
}
