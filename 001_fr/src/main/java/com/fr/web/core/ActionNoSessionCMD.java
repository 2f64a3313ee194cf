/*
 * Base for commands that do not use a session: the three-argument actionCMD drops the session ID
 * and passes the request and response to the abstract two-argument form that subclasses implement.
 */
package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 不与Session相关联ActionCMD实现。
 *
 */
public abstract class ActionNoSessionCMD implements ActionCMD {

    /**
     * 构造函数
     */
    public ActionNoSessionCMD() {
        super();
    }

    /**
     * 忽略sessionID，转交给不带sessionID的方法处理
     */
    public void actionCMD(HttpServletRequest request, HttpServletResponse response,String sessionID) throws Exception{
    	actionCMD(request,response);
    }
    
    public abstract void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
