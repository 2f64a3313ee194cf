/*
 * Holds the single LoginUIExecutor that LoginUIAction calls to render the login page, and lets
 * other code replace it.
 */
package com.fr.web.core.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 创建登录界面
 */
public class LoginUIFactory {
    
    /**
     * Static and shared by all callers; it starts as LoginUIExecutor.DEFAULT, which renders
     * nothing.
     */
    private static LoginUIExecutor executer = LoginUIExecutor.DEFAULT;

    private LoginUIFactory(){}
    
    /**
     * 注册登录界面执行器
     */
    public static void registerUIExecuter(LoginUIExecutor executer) {
        // Replaces the executor for every later createLoginUI call; registering null makes the
        // next createLoginUI fail with a NullPointerException.
        LoginUIFactory.executer = executer;
    }
    
    /**
     * 创建登录界面
     */
    public static void createLoginUI(HttpServletRequest req, HttpServletResponse res) throws Exception {
        executer.exeLoginUI(req, res);
    }
}
