/*
 * Defines the hook that renders the login page, plus a default implementation that does nothing.
 */
package com.fr.web.core.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 执行登录界面展示
 */
public interface LoginUIExecutor {
    /**
     * Writes no response at all, leaving the page to whatever executor is registered in its place.
     */
    LoginUIExecutor DEFAULT = new LoginUIExecutor() {
        public void exeLoginUI(HttpServletRequest req, HttpServletResponse res) throws Exception {
        	//什么都不干,留给submodule去处理
        }
    };
    
    /**
     * 展示登录界面
     */
    void exeLoginUI(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
