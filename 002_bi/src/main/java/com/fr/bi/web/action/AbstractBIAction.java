/*
 * Base class for the BI web actions: the two-argument entry reads the request's sessionID
 * parameter and passes it to the three-argument actionCMD that each subclass implements.
 */
package com.fr.bi.web.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 作为其它action的父类: 命令由fbi服务分派, 用请求中的sessionID(分析会话)处理
 */
public abstract class AbstractBIAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        actionCMD(req, res, WebUtils.getHTTPRequestParameter(req, "sessionID"));
    }

    public abstract void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
